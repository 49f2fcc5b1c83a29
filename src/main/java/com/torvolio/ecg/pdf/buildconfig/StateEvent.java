package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * A transition from source to target (null target: an internal transition that only runs its
 * actions). It is taken when every guard holds for the event being processed; its actions then run
 * with that event and its arguments.
 */
public class StateEvent {
    public final State source;
    public final State target;
    public final String name;
    public final ArrayList<EventHandler> actions = new ArrayList<>();
    public final ArrayList<ConditionGuard> guards = new ArrayList<>();

    public StateEvent(final State source, final State target, final EventHandler action, final ConditionGuard guard, final String name) {
        this.source = source;
        this.target = target;
        this.name = name;
        if (action != null) {
            actions.add(action);
        }
        if (guard != null) {
            guards.add(guard);
        }
    }

    public StateEvent addAction(final EventHandler action) {
        if (action != null) {
            actions.add(action);
        }
        return this;
    }

    public StateEvent addGuard(final ConditionGuard guard) {
        if (guard != null) {
            guards.add(guard);
        }
        return this;
    }

    public final StateMachine machine() {
        return source != null ? source.machine : target.machine;
    }

    /** True when every guard holds for the event being processed. */
    public boolean isEnabled() {
        final StateMachine m = machine();
        for (ConditionGuard guard : guards) {
            if (!guard.check(m.event, m.args)) {
                return false;
            }
        }
        return true;
    }

    /** The queue of this transition when its guards hold, else null. */
    public ArrayList<StateEvent> getEvents() {
        if (!isEnabled()) {
            return null;
        }
        final ArrayList<StateEvent> events = new ArrayList<>();
        events.add(this);
        return events;
    }

    public ArrayList<StateEvent> getTargets() {
        return getEvents();
    }

    /** Runs the actions with the event being processed; an action that throws does not stop the others. */
    public void runEffect() {
        final StateMachine m = machine();
        for (EventHandler action : actions) {
            try {
                action.handle(m.event, m.args);
            } catch (Exception ex) {
                jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils.logWithThrowable("State", "transitionAction", DebugLog.eLogKind.M, ex, name);
            }
        }
    }
}
