package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;

/**
 * A vertex of a state machine: it belongs to one region (a StateMachine2, or the StateMachine
 * itself at the top) and adds itself to it when made. The plain form is a pseudo state: it has no
 * regions, no actions and is complete at once, so its completion transitions (if any) are taken as
 * soon as it is entered. CompositeState overrides the hooks below.
 */
public abstract class State {
    public final String name;
    /** The region that holds this state. */
    public final StateMachine2 owner;
    /** The top machine: it runs the actions and holds the event being processed. */
    public final StateMachine machine;

    public State(final StateMachine2 owner, final String name) {
        this.name = name;
        this.owner = owner;
        this.machine = owner instanceof StateMachine ? (StateMachine) owner : owner.model.machine;
        owner.addState(this);
    }

    public String getName() {
        return name;
    }

    /** True while this state is the current state of its region. */
    public boolean isActive() {
        return owner.currentState == this;
    }

    /** Completion transitions whose guards hold now, or null. */
    public ArrayList<StateEvent> getActiveTransactions() {
        return null;
    }

    public String describe() {
        return name;
    }

    public void startRegions(final ArrayList<ArrayList<StateEvent>> transitions) {
    }

    /** Takes a completion transition when one is active. */
    public void collectQueued(final ArrayList<ArrayList<StateEvent>> transitions) {
        final ArrayList<StateEvent> events = getActiveTransactions();
        if (events != null) {
            owner.processQueue(events, transitions);
        }
    }

    /** Transitions that answer event e (null: completion), or null. */
    public ArrayList<StateEvent> findEvents(final Object e) {
        return e == null ? getActiveTransactions() : null;
    }

    public boolean isComplete() {
        return true;
    }

    /** Lets the regions of this state handle e first; true when one did. */
    public boolean handleEvent(final Object e, final ArrayList<ArrayList<StateEvent>> transitions) {
        return false;
    }

    /** Enters the regions after this state was entered (events: the rest of a compound transition). */
    public void collectTransitions(final ArrayList<StateEvent> events, final ArrayList<ArrayList<StateEvent>> transitions) {
    }

    public void processExits(final ArrayList<State> states, final ArrayList<ArrayList<StateEvent>> transitions) {
    }

    public void enter() {
    }

    public void exit() {
    }

    // ---- called by the region (StateMachine2) ----

    public final void onStart(final ArrayList<ArrayList<StateEvent>> transitions) {
        startRegions(transitions);
    }

    public final void onEntered(final ArrayList<StateEvent> events, final ArrayList<ArrayList<StateEvent>> transitions) {
        collectTransitions(events, transitions);
    }

    public final void onMessagesProcessed(final ArrayList<ArrayList<StateEvent>> transitions) {
        if (isComplete()) {
            collectQueued(transitions);
        }
    }

    public final boolean consumeEvent(final Object e, final ArrayList<ArrayList<StateEvent>> transitions) {
        return handleEvent(e, transitions);
    }

    /** A completion event (null) is answered only by a state that has completed. */
    public final ArrayList<StateEvent> getTransitionQueue(final Object e) {
        if (e == null && !isComplete()) {
            return null;
        }
        return findEvents(e);
    }

    @Override
    public String toString() {
        return describe();
    }
}
