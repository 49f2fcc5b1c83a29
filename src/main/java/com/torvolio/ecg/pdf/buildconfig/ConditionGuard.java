package com.torvolio.ecg.pdf.buildconfig;

/**
 * A guard of a transition or branch, tested with the event being processed and its arguments.
 */
public interface ConditionGuard {
    boolean check(Object event, Object... args);
}
