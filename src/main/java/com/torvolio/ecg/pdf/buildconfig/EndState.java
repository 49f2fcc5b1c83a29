package com.torvolio.ecg.pdf.buildconfig;

/**
 * A final state: a region whose current state is an EndState has completed.
 */
public class EndState extends State {
    public EndState(final StateMachine2 owner, final String name) {
        super(owner, name);
    }
}
