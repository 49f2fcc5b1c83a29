package com.torvolio.ecg.pdf.buildconfig;

/**
 * The initial pseudo state of a region: the first vertex of every region, leading to the first
 * state added after it.
 */
public class InitialPseudoState extends StateNode {
    public InitialPseudoState(final StateMachine2 owner) {
        super(owner, "INITIAL");
    }

    public final void setTransition(final ConditionGuard guard, final State target, final EventHandler action, final String name) {
        transactions.clear();
        transactions.add(new StateEvent(this, target, action, guard, name));
    }
}
