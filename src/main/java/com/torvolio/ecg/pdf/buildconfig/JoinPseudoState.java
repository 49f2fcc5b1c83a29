package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A join: its outgoing transitions are taken once every state registered with a join transaction
 * is active.
 */
public class JoinPseudoState extends StateNode {
    public final LinkedHashMap<State, JoinTransaction> incoming = new LinkedHashMap<>();

    public JoinPseudoState(final StateMachine2 owner, final String name) {
        super(owner, name);
    }

    public final void register(final State source, final JoinTransaction transaction) {
        incoming.put(source, transaction);
    }

    @Override
    public ArrayList<StateEvent> findEvents(final Object e) {
        if (incoming.isEmpty()) {
            return null;
        }
        for (State source : incoming.keySet()) {
            if (!source.isActive()) {
                return null;
            }
        }
        return getActiveTransactions();
    }
}
