package com.torvolio.ecg.pdf.buildconfig;

/**
 * An action of a state machine: entry and exit actions of states and the effects of transitions.
 * It gets the event being processed and that event's arguments.
 */
public interface EventHandler {
    void handle(Object event, Object... args);
}
