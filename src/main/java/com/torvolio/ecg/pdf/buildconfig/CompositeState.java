/*
 * A hierarchical state that holds parallel regions (child StateMachine2 instances), entry, do and
 * exit actions, keyed and timed transitions, submachines and join pseudo-states. enter() runs
 * entry actions, starts a do-activity thread when any do activity exists, enters each region's
 * current state and schedules timed transitions on the machine's handler. exit() works in roughly
 * the reverse order: it cancels timers, exits regions, stops the do-activity thread, removes the
 * completion callback and runs exit actions. Event lookup in findEvents tries keyed transactions
 * first, then the inherited active transactions for a null event, then join states.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

public class CompositeState extends StateNode {
    /**
     * Each submachine holds one ExitPoint per region, kept in step by addSubMachine and addRegion.
     */
    public final ArrayList<SubMachine> subMachines = new ArrayList<>();
    public final ArrayList<JoinPseudoState> joinStates = new ArrayList<>();
    /**
     * Keyed transactions use the caller's key, while timed ones use their own StateEvent as key. A
     * second put with an equal key replaces the earlier entry.
     */
    public final HashMap<Object, StateEvent> transactionsByKey = new HashMap<>();
    public ArrayList<StateMachine2> regions = new ArrayList<>();
    public final ArrayList<EventHandler> entryActions = new ArrayList<>();
    public final ArrayList<TimedEventHandler> doActivities = new ArrayList<>();
    public final ArrayList<EventHandler> exitActions = new ArrayList<>();
    /**
     * Set in enter when do activities exist; isComplete reports false until it is finished.
     */
    public TimedEventHandler.TimerHandle doActivityState = null;
    public DoActivityThread doActivityThread = null;
    /**
     * Issues a null event. findEvents treats null as a request for the active transactions, and
     * exit removes any pending post of this runnable.
     */
    public final Runnable completionRunnable = new Runnable() {
        @Override
        public final void run() {
            machine.issueEvent(null);
        }
    };
    public final ArrayList<TimedTransaction> timedTransactions = new ArrayList<>();

    /**
     * Pairs the event key to issue with providers for the first and repeat delays and an optional
     * result callback.
     */
    public final class TimedTransaction {
        public final EventListener callback;
        public final Object target;
        public final IntProvider firstDelay;
        public final IntProvider repeatDelay;

        public TimedTransaction(final Object eventTarget, final IntProvider eventFirstDelay, final IntProvider repeatDelayProvider, final EventListener eventCallback) {
            target = eventTarget;
            firstDelay = eventFirstDelay;
            repeatDelay = repeatDelayProvider;
            callback = eventCallback;
        }

        final CompositeState getOwner() {
            return CompositeState.this;
        }

        /**
         * Rescheduling before issuing keeps the repeat interval measured from the start of each
         * tick. A repeat provider returning zero or less, such as the -1 passed by
         * createTransaction, stops repetition after this tick.
         */
        public final Runnable tickRunnable = new Runnable() {
            @Override
            public final void run() {
                // reschedule first, then issue the event
                if (repeatDelay != null) {
                    final int delay = repeatDelay.get();
                    if (delay > 0) {
                        getOwner().machine.handler.postDelayed(tickRunnable, delay);
                    }
                }
                // Passes Boolean.TRUE as the second argument, and the result goes to the callback
                // when one is set.
                final EIssueEventResult result = getOwner().machine.issueEvent(target, Boolean.TRUE);
                if (callback != null) {
                    callback.onResult(target, result);
                }
            }
        };
    }

    @Override
    public final String describe() {
        // Concatenates the name with each region's describeState output, with no separator.
        final StringBuilder sb = new StringBuilder();
        sb.append(name);
        for (StateMachine2 region: regions) {
            sb.append(region.describeState());
        }
        return sb.toString();
    }

    @Override
    public final void startRegions(final ArrayList<ArrayList<StateEvent>> transitions) {
        for (StateMachine2 region: regions) {
            region.start(transitions);
        }
    }

    @Override
    public final void collectQueued(final ArrayList<ArrayList<StateEvent>> transitions) {
        // Nothing is forwarded to the owner when there are no active transactions.
        final ArrayList<StateEvent> events = getActiveTransactions();
        if (events != null) {
            owner.processQueue(events, transitions);
        }
    }

    @Override
    public final ArrayList<StateEvent> findEvents(final Object e) {
        // HashMap accepts a null key, so a keyed transaction registered under null takes priority
        // over the completion lookup below.
        final StateEvent transaction = transactionsByKey.get(e);
        if (transaction != null) {
            return transaction.getEvents();
        } else {
            final ArrayList<StateEvent> events = getActiveTransactions();
            // A null event with no active transactions falls through to the join states, and the
            // first join state that returns non-null wins.
            if (e == null && events != null) {
                return events;
            } else {
                for (JoinPseudoState joinState: joinStates) {
                    final ArrayList<StateEvent> out = joinState.findEvents(e);
                    if (out != null) {
                        return out;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final boolean isComplete() {
        // An unfinished do activity blocks completion. A state with no regions is otherwise
        // complete.
        if (doActivityState != null) {
            if (! doActivityState.isFinished()) {
                return false;
            }
        }
        boolean complete = true;
        for (StateMachine2 region: regions) {
            // Regions with no current state are ignored. Regions with history requested count only
            // once they sit in an EndState.
            if (region.currentState != null) {
                if (region.historyRequested) {
                    complete &= (region.currentState instanceof EndState);
                } else {
                    complete &= region.currentState.isComplete();
                }
            }
        }
        return complete;
    }

    @Override
    public final boolean handleEvent(final Object e, final ArrayList<ArrayList<StateEvent>> transitions) {
        boolean handled = false;
        for (StateMachine2 region: regions) {
            final ArrayList<ArrayList<StateEvent>> localTransitions = new ArrayList<>();
            // Every region receives the event even after an earlier one handled it. For example,
            // with two regions where only the first handles it, the result is true and both
            // regions' transitions are appended in region order.
            if (region.handleEvent(e, localTransitions) || handled) {
                handled = true;
            }
            transitions.addAll(localTransitions);
        }
        return handled;
    }

    @Override
    public final void collectTransitions(final ArrayList<StateEvent> events, final ArrayList<ArrayList<StateEvent>> transitions) {
        StateEvent event = null;
        // A null or empty list leaves event null, so every region enters its initial state.
        if (events != null && events.size() > 0) {
            event = events.get(0);
        }
        for (StateMachine2 region: regions) {
            final ArrayList<ArrayList<StateEvent>> localTransitions = new ArrayList<>();
            // Only a region that contains the first event's target processes the queue; the others
            // restart from their initial state.
            if (event != null && region.isInState(event.target)) {
                region.processQueue(events, localTransitions);
            } else {
                region.enterInitialState(localTransitions);
            }
            transitions.addAll(localTransitions);
        }
    }

    @Override
    public final void processExits(final ArrayList<State> states, final ArrayList<ArrayList<StateEvent>> transitions) {
        if (states == null) {
            return;
        }
        for (StateMachine2 region: regions) {
            // enter every given state owned by an idle region; otherwise fall back to its initial state
            boolean done = false;
            for (State state: states) {
                // A state is used only if this region owns it directly and the region has no
                // current state yet.
                final State newState = (state != null && region.findStateOwnedBy(state) == state && region.currentState == null)
                    ? state : null;
                if (newState == null) {
                    continue;
                }
                if (region.enterState(newState, transitions)) {
                    done = true;
                }
            }
            // This fallback also runs for a region that already had a current state or whose
            // enterState calls all returned false.
            if (! done) {
                region.enterInitialState(transitions);
            }
        }
    }

    @Override
    public final void enter() {
        jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils.logFormatted("State", DebugLog.eLogKind.M, this.name);
        // Exceptions from each action are logged and swallowed, so one failing action does not
        // stop the rest.
        for (final EventHandler action: entryActions) {
            if (action != null) {
                try {
                    action.handle(machine.event, machine.args);
                } catch (Exception ex) {
                    jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils.logWithThrowable("State", "entryAction", DebugLog.eLogKind.M, ex, this.name);
                }
            }
        }
        if (doActivities != null && ! doActivities.isEmpty()) {
            // The handle is created before the thread starts, so isComplete sees an unfinished
            // activity from the moment of entry.
            doActivityState = new TimedEventHandler.TimerHandle();
            doActivityThread = new DoActivityThread(this, machine.executor, machine.event, machine.args);
            doActivityThread.start();
        }
        for (StateMachine2 region: regions) {
            // Regions whose current state was already chosen are entered here, after this state's
            // own entry actions.
            if (region.currentState != null) {
                region.currentState.enter();
            }
        }
        for (final TimedTransaction timedTransaction: timedTransactions) {
            int delay = -1;
            final IntProvider firstDelay = timedTransaction.firstDelay;
            if (firstDelay != null) {
                delay = firstDelay.get();
            }
            // A null provider or a negative delay leaves the transaction unscheduled. Zero posts
            // it immediately, and for example 500 posts it after 500.
            if (delay < 0) {
                continue;
            }
            if (delay == 0) {
                timedTransaction.getOwner().machine.handler.post(timedTransaction.tickRunnable);
                continue;
            }
            timedTransaction.getOwner().machine.handler.postDelayed(timedTransaction.tickRunnable, delay);
        }
    }

    @Override
    public final void exit() {
        // Timers are removed first, so no tick can issue an event while regions are being exited.
        for (final TimedTransaction timedTransaction: timedTransactions) {
            timedTransaction.getOwner().machine.handler.removeCallbacks(timedTransaction.tickRunnable);
        }
        for (StateMachine2 region: regions) {
            final State currentState = region.currentState;
            if (currentState != null) {
                currentState.exit();
                // Clearing the current state marks the region as idle, which processExits relies
                // on when it chooses states to enter.
                region.currentState = null;
            }
        }
        jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils.logFormatted("State", DebugLog.eLogKind.M, this.name);
        if (doActivityThread != null) {
            // The thread is told to cancel, then joined, so exit blocks until the do activity
            // ends. On interruption the reference is still cleared.
            doActivityState.cancel();
            try {
                doActivityThread.join();
            } catch (InterruptedException e) {
                jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils.logWithThrowable("State", "finishDoAction", DebugLog.eLogKind.M, e);
            }
            doActivityThread = null;
        }
        machine.handler.removeCallbacks(completionRunnable);
        for (final EventHandler action: exitActions) {
            if (action != null) {
                try {
                    action.handle(machine.event, machine.args);
                } catch (Exception e) {
                    jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils.logWithThrowable("State", "exitAction", DebugLog.eLogKind.M, e, this.name);
                }
            }
        }
    }

    public CompositeState(final StateMachine2 parent, final EventHandler entryAction, final TimedEventHandler doAction, final EventHandler exitAction, final String name) {
        super(parent, name);
        // Null actions are skipped here and in the add methods, which return this so calls can be
        // chained.
        if (entryAction != null) {
            entryActions.add(entryAction);
        }
        if (doAction != null) {
            doActivities.add(doAction);
        }
        if (exitAction != null) {
            exitActions.add(exitAction);
        }
    }

    public CompositeState addEntryAction(final EventHandler action) {
        if (action != null) {
            entryActions.add(action);
        }
        return this;
    }

    public CompositeState addDoActivity(final TimedEventHandler action) {
        if (action != null) {
            doActivities.add(action);
        }
        return this;
    }

    public CompositeState addExitAction(final EventHandler action) {
        if (action != null) {
            exitActions.add(action);
        }
        return this;
    }

    public final void addSubMachine(final SubMachine subMachine) {
        // Adds one ExitPoint per existing region. addRegion does the same for regions added later,
        // so the order of the two calls does not matter.
        for (StateMachine2 region: regions) {
            final ExitPoint exitPoint = new ExitPoint(region);
            subMachine.exitPoints.add(exitPoint);
        }
        subMachines.add(subMachine);
    }

    public final void addJoinPseudoState(final JoinPseudoState joinPseudoState) {
        // No duplicate check is made, so a join state added twice is searched twice by findEvents.
        joinStates.add(joinPseudoState);
    }

    public final StateMachine2 addRegion() {
        final StateMachine2 region = new StateMachine2(this);
        regions.add(region);
        for (SubMachine subMachine: subMachines) {
            subMachine.connect(new ExitPoint(region), null, null);
        }
        return region;
    }

    public boolean isRootState() {
        // True when this state is the current state of its owning machine; the owner must be
        // non-null.
        return this.owner.currentState == this;
    }

    public final StateEvent createKeyedTransaction(final Object key, final ConditionGuard condition, final State targetState, final EventHandler action, final String name) {
        final StateEvent transaction = new StateEvent(this, targetState, action, condition, name);
        // Reusing a key replaces the transaction stored earlier under it.
        transactionsByKey.put(key, transaction);
        return transaction;
    }

    public final StateEvent createTransaction(final ConditionGuard condition, final State targetState, final EventHandler action, final int delay, final String name) {
        // The delay becomes the first delay, with -1 as the repeat delay and no callback.
        return createTimedTransactionNoCallback(condition, targetState, action, delay, -1, name);
    }

    public final StateEvent createTimedTransaction(final ConditionGuard condition, final State targetState, final EventHandler action, final int delay, final int repeatDelay, final EventListener callback, final String name) {
        final StateEvent transaction = new StateEvent(this, targetState, action, condition, name);
        // Keying the transaction by itself lets findEvents resolve it when tickRunnable issues it
        // as the event.
        transactionsByKey.put(transaction, transaction);
        timedTransactions.add(new TimedTransaction(transaction, new FixedIntProvider(delay), new FixedIntProvider(repeatDelay), callback));
        return transaction;
    }

    public final StateEvent createTimedTransactionNoCallback(final ConditionGuard condition, final State targetState, final EventHandler action, final int delay, final int repeatDelay, final String name) {
        return createTimedTransaction(condition, targetState, action, delay, repeatDelay, null, name);
    }

    /**
     * The providers are read on every enter and every tick, so the delays may differ between
     * entries. A null repeat provider makes the transaction fire once.
     */
    public final StateEvent createTimedActionTransaction(final ConditionGuard condition, final State targetState, final EventHandler action, final IntProvider delay, final IntProvider repeatDelay, final EventListener callback, final String name) {
        final StateEvent transaction = new StateEvent(this, targetState, action, condition, name);
        transactionsByKey.put(transaction, transaction);
        timedTransactions.add(new TimedTransaction(transaction, delay, repeatDelay, callback));
        return transaction;
    }

    public final StateEvent createTimedActionTransactionNoCallback(final ConditionGuard condition, final State targetState, final EventHandler action, final IntProvider delay, final IntProvider repeatDelay, final String name) {
        return createTimedActionTransaction(condition, targetState, action, delay, repeatDelay, null, name);
    }

    public final StateEvent joinTransaction(final JoinPseudoState target, final EventHandler action, final String name) {
        // The target must be non-null, this state's owner must have a model, and that parent
        // composite must list the target among its join states; otherwise an
        // IllegalArgumentException is thrown.
        if (target == null) {
            throw new IllegalArgumentException(this.name + " : joinTransaction's next state must be set JoinPseudoState.");
        }
        final CompositeState parent = this.owner == null ? null: this.owner.model;
        if (parent == null) {
            throw new IllegalArgumentException(this.name + " : This state can not set JoinTransaction.");
        }
        if (! parent.joinStates.contains(target)) {
            throw new IllegalArgumentException(this.name + " : Parent state doesn't have JoinPseudoState");
        }
        final JoinTransaction transaction = new JoinTransaction(this, target, action, name);
        target.register(this, transaction);
        return transaction;
    }

}
