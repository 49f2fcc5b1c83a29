package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;

/**
 * An exit point of a region: reaching it leads on to its target. (The region aims it while it is
 * still being made, so the transition is kept in a field without initializer.)
 */
public class ExitPoint extends State {
    private StateEvent exitTransition;

    public ExitPoint(final StateMachine2 owner) {
        super(owner, "EXIT_POINT");
    }

    public final void setTarget(final State target, final EventHandler action, final ConditionGuard guard) {
        exitTransition = new StateEvent(this, target, action, guard, null);
    }

    @Override
    public ArrayList<StateEvent> getActiveTransactions() {
        return exitTransition != null && isActive() ? exitTransition.getEvents() : null;
    }
}
