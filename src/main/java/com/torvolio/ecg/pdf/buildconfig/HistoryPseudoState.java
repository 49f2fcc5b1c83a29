package com.torvolio.ecg.pdf.buildconfig;

/**
 * Marks a region as remembering its state (a region takes one).
 */
public class HistoryPseudoState extends State {
    public HistoryPseudoState(final StateMachine2 owner, final String name) {
        super(owner, name);
    }
}
