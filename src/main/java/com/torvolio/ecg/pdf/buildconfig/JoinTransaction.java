package com.torvolio.ecg.pdf.buildconfig;

/**
 * A transition from a state into a join.
 */
public class JoinTransaction extends StateEvent {
    public JoinTransaction(final State source, final JoinPseudoState target, final EventHandler action, final String name) {
        super(source, target, action, null, name);
    }
}
