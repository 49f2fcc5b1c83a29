package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;

/**
 * A choice pseudo state: once entered it goes on to the positive target when its guard holds for
 * the event being processed, else to the negative target.
 */
public class BranchState extends State {
    public ConditionGuard branch = null;
    public StateEvent positive = null;
    public StateEvent negative = null;

    public BranchState(final StateMachine2 owner, final String name) {
        super(owner, name);
    }

    /**
     * @return the positive and the negative transition
     */
    public final StateEvent[] addBranch(final ConditionGuard guard, final State trueState, final EventHandler trueAction, final String trueName,
                                        final State falseState, final EventHandler falseAction, final String falseName) {
        branch = guard;
        positive = new StateEvent(this, trueState, trueAction, null, trueName);
        negative = new StateEvent(this, falseState, falseAction, null, falseName);
        return new StateEvent[]{positive, negative};
    }

    @Override
    public ArrayList<StateEvent> getActiveTransactions() {
        if (positive == null) {
            return null;
        }
        if (branch == null || branch.check(machine.event, machine.args)) {
            return positive.getEvents();
        }
        return negative.getEvents();
    }
}
