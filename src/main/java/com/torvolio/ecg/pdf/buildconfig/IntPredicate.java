package com.torvolio.ecg.pdf.buildconfig;

/**
 * Tests a primitive int directly, so callers avoid boxing to Integer.
 */
public interface IntPredicate {

    /**
     * Evaluates this predicate on the given argument.
     *
     * @param value the input argument
     * @return {@code true} if the input argument matches the predicate,
     *         otherwise {@code false}
     */
    boolean test(int value);
}
