package com.torvolio.ecg.pdf.buildconfig;

/**
 * Converts a task flow into a value of another type.
 *
 * @param <T> the task type processed
 * @param <R> the result type
 */
@FunctionalInterface
public interface ResultTransform<T, R> {

    /**
     * Converts the given task flow.
     *
     * @param taskFlow the source task's flow
     * @return the resulting object of type {@code R}
     */
    R transform(@NotNull TaskFlow<T> taskFlow);
}
