package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

/**
 * Constants of the state machine.
 */
public class Define {

    /**
     * Outcome of issuing an event on a state machine.
     */
    public enum EIssueEventResult {
        /** The event was consumed or one of its transitions was taken. */
        SUCCESS,
        /** No state of the active configuration had a transition for the event whose guard held. */
        NOT_HANDLED,
        /** The machine has not been started, or has no active state yet. */
        NOT_STARTED
    }
}
