/*
 * Checks by reflection whether a built state machine has the states, transitions and actions that
 * a target object names through its fields. Each matcher first reads the target's named fields
 * into handler or guard objects and returns false if any of them is null. It then finds states
 * with findStateByName, which also searches the regions of composite states. Finally it reads
 * fields of the states and events such as source, target, actions and guards. States and branch
 * guards are compared by identity. Lists are compared with containsAll, so extra entries, order
 * and duplicates do not affect the result.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StateMachineMatchers {
    /**
     * True only when the source state's branch guard is exactly the named guard and both its
     * positive and negative events start at the source, end at the named true and false states,
     * and carry at least the listed actions.
     */
    public static boolean matchesTransition(Object target, StateMachine machine, String srcStateName, String branchName, String[] actionTrueTrues, String trueStateName, String[] actionFalseTrues, String falseStateName) throws Exception {
        ArrayList positiveActions = new ArrayList();
        ArrayList negativeActions = new ArrayList();
        if (actionTrueTrues != null) {
            for (String fieldName : actionTrueTrues) {
                EventHandler eventHandler = (EventHandler) ReflectionUtils.getObjectField(target, fieldName);
                // A listed field holding null fails the match before the machine is inspected.
                if (eventHandler == null) {
                    return false;
                }
                positiveActions.add(eventHandler);
            }
        }
        if (actionFalseTrues != null) {
            for (String fieldName : actionFalseTrues) {
                EventHandler eventHandler = (EventHandler) ReflectionUtils.getObjectField(target, fieldName);
                if (eventHandler == null) {
                    return false;
                }
                negativeActions.add(eventHandler);
            }
        }
        // Stays null when no branch is named, so the identity check below then requires the state
        // to have no branch guard.
        ConditionGuard conditionGuard = null;
        if (branchName != null) {
            conditionGuard = (ConditionGuard) ReflectionUtils.getObjectField(target, branchName);
            if (conditionGuard == null) {
                return false;
            }
        }
        State srcState = findStateByName(machine, srcStateName);
        if (srcState == null) {
            return false;
        }
        // A name that is given but not found fails the match; a null name leaves trueState null,
        // so the event's target must also be null.
        State trueState = trueStateName != null ? findStateByName(machine, trueStateName) : null;
        if (trueStateName != null && trueState == null) {
            return false;
        }
        State falseState = falseStateName != null ? findStateByName(machine, falseStateName) : null;
        if (falseStateName != null && falseState == null) {
            return false;
        }
        // Identity, not equality: the state must hold the very guard object stored in the target's
        // field.
        if (((ConditionGuard) ReflectionUtils.getObjectField(srcState, "branch")) != conditionGuard) {
            return false;
        }
        StateEvent positiveEvent = (StateEvent) ReflectionUtils.getObjectField(srcState, "positive");
        State positiveSrc = (State) ReflectionUtils.getObjectField(positiveEvent, "source");
        State positiveDest = (State) ReflectionUtils.getObjectField(positiveEvent, "target");
        ArrayList positiveEventActions = (ArrayList) ReflectionUtils.getObjectField(positiveEvent, "actions");
        // containsAll makes the expected actions a subset, so extra actions on the event, or a
        // different order, still match.
        if (positiveSrc != srcState || positiveDest != trueState || !positiveEventActions.containsAll(positiveActions)) {
            return false;
        }
        StateEvent negativeEvent = (StateEvent) ReflectionUtils.getObjectField(srcState, "negative");
        State negativeSrc = (State) ReflectionUtils.getObjectField(negativeEvent, "source");
        State negativeDest = (State) ReflectionUtils.getObjectField(negativeEvent, "target");
        ArrayList negativeEventActions = (ArrayList) ReflectionUtils.getObjectField(negativeEvent, "actions");
        if (negativeSrc != srcState || negativeDest != falseState || !negativeEventActions.containsAll(negativeActions)) {
            return false;
        }
        return true;
    }

    /**
     * True when the named state's doActivities contains every TimedEventHandler named in doTrue; a
     * null or empty doTrue only requires the state to exist.
     */
    public static boolean matchesDo(Object target, StateMachine machine, String stateName, String[] doTrue) throws Exception {
        ArrayList handlers = new ArrayList();
        if (doTrue != null) {
            for (String fieldName : doTrue) {
                TimedEventHandler timedEventHandler = (TimedEventHandler) ReflectionUtils.getObjectField(target, fieldName);
                if (timedEventHandler == null) {
                    return false;
                }
                handlers.add(timedEventHandler);
            }
        }
        State state = findStateByName(machine, stateName);
        if (state == null) {
            return false;
        }
        if (((ArrayList) ReflectionUtils.getObjectField(state, "doActivities")).containsAll(handlers)) {
            return true;
        }
        return false;
    }

    /**
     * Same subset check as matchesDo, made against the state's entryActions using EventHandler
     * fields.
     */
    public static boolean matchesEntry(Object target, StateMachine machine, String stateName, String[] onEntry) throws Exception {
        ArrayList handlers = new ArrayList();
        if (onEntry != null) {
            for (String fieldName : onEntry) {
                EventHandler eventHandler = (EventHandler) ReflectionUtils.getObjectField(target, fieldName);
                if (eventHandler == null) {
                    return false;
                }
                handlers.add(eventHandler);
            }
        }
        State state = findStateByName(machine, stateName);
        if (state == null) {
            return false;
        }
        if (((ArrayList) ReflectionUtils.getObjectField(state, "entryActions")).containsAll(handlers)) {
            return true;
        }
        return false;
    }

    /**
     * Same subset check, made against the state's exitActions.
     */
    public static boolean matchesExit(Object target, StateMachine machine, String stateName, String[] onExit) throws Exception {
        ArrayList handlers = new ArrayList();
        if (onExit != null) {
            for (String fieldName : onExit) {
                EventHandler eventHandler = (EventHandler) ReflectionUtils.getObjectField(target, fieldName);
                if (eventHandler == null) {
                    return false;
                }
                handlers.add(eventHandler);
            }
        }
        State state = findStateByName(machine, stateName);
        if (state == null) {
            return false;
        }
        if (((ArrayList) ReflectionUtils.getObjectField(state, "exitActions")).containsAll(handlers)) {
            return true;
        }
        return false;
    }

    /**
     * Finds an event on the source state by name, ignoring case, then requires it to start at the
     * source, end at the named true state and carry at least the listed actions and guards.
     * Returns false when no event has that name.
     */
    public static boolean matchesTransitionByName(Object target, StateMachine machine, String srcStateName, String name, String[] guardNames, String[] actionTrue, String trueStateName) throws Exception {
        ArrayList actions = new ArrayList();
        ArrayList guards = new ArrayList();
        if (actionTrue != null) {
            for (String fieldName : actionTrue) {
                EventHandler eventHandler = (EventHandler) ReflectionUtils.getObjectField(target, fieldName);
                if (eventHandler == null) {
                    return false;
                }
                actions.add(eventHandler);
            }
        }
        if (guardNames != null) {
            for (String fieldName : guardNames) {
                ConditionGuard conditionGuard = (ConditionGuard) ReflectionUtils.getObjectField(target, fieldName);
                if (conditionGuard == null) {
                    return false;
                }
                guards.add(conditionGuard);
            }
        }
        State srcState = findStateByName(machine, srcStateName);
        if (srcState == null) {
            return false;
        }
        State trueState = trueStateName != null ? findStateByName(machine, trueStateName) : null;
        if (trueStateName != null && trueState == null) {
            return false;
        }
        StateEvent stateEvent = null;
        // The map is walked in HashMap order, so when several events share a name (ignoring case),
        // which one is checked is undefined. Events with a null name are skipped.
        for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) ReflectionUtils.getObjectField(srcState, "transactionsByKey")).entrySet()) {
            StateEvent candidate = (StateEvent) entry.getValue();
            String transactionName = (String) ReflectionUtils.getObjectField(candidate, "name");
            if (transactionName != null && transactionName.equalsIgnoreCase(name)) {
                stateEvent = candidate;
                break;
            }
        }
        if (stateEvent != null) {
            State eventSrc = (State) ReflectionUtils.getObjectField(stateEvent, "source");
            State eventDest = (State) ReflectionUtils.getObjectField(stateEvent, "target");
            ArrayList eventActions = (ArrayList) ReflectionUtils.getObjectField(stateEvent, "actions");
            ArrayList eventGuards = (ArrayList) ReflectionUtils.getObjectField(stateEvent, "guards");
            if (eventSrc != srcState || eventDest != trueState || !eventActions.containsAll(actions) || !eventGuards.containsAll(guards)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * With a null eventKey, any event in the source state's transactions list can satisfy the
     * check. With a key, only the event stored under it in transactionsByKey is tried. Returns
     * true on the first event whose source, target, actions and guards all match.
     */
    public static boolean matchesEvent(Object target, StateMachine machine, String srcStateName, Object eventKey, String[] guardNames, String[] actionTrue, String trueStateName) throws Exception {
        ArrayList events;
        ArrayList actions = new ArrayList();
        ArrayList guards = new ArrayList();
        if (actionTrue != null) {
            for (String fieldName : actionTrue) {
                EventHandler eventHandler = (EventHandler) ReflectionUtils.getObjectField(target, fieldName);
                if (eventHandler == null) {
                    return false;
                }
                actions.add(eventHandler);
            }
        }
        if (guardNames != null) {
            for (String fieldName : guardNames) {
                ConditionGuard conditionGuard = (ConditionGuard) ReflectionUtils.getObjectField(target, fieldName);
                if (conditionGuard == null) {
                    return false;
                }
                guards.add(conditionGuard);
            }
        }
        State srcState = findStateByName(machine, srcStateName);
        if (srcState == null) {
            return false;
        }
        State trueState = trueStateName != null ? findStateByName(machine, trueStateName) : null;
        if (trueStateName != null && trueState == null) {
            return false;
        }
        if (eventKey == null) {
            events = (ArrayList) ReflectionUtils.getObjectField(srcState, "transactions");
        } else {
            StateEvent stateEvent = (StateEvent) ((HashMap) ReflectionUtils.getObjectField(srcState, "transactionsByKey")).get(eventKey);
            // Wraps the keyed event in a one-element list so both cases share the loop below.
            ArrayList singleEvent = new ArrayList();
            singleEvent.add(stateEvent);
            events = singleEvent;
        }
        Iterator it = events.iterator();
        while (it.hasNext()) {
            StateEvent stateEvent = (StateEvent) it.next();
            State eventSrc = (State) ReflectionUtils.getObjectField(stateEvent, "source");
            State eventDest = (State) ReflectionUtils.getObjectField(stateEvent, "target");
            ArrayList eventActions = (ArrayList) ReflectionUtils.getObjectField(stateEvent, "actions");
            ArrayList eventGuards = (ArrayList) ReflectionUtils.getObjectField(stateEvent, "guards");
            // Unlike matchesTransitionByName, a mismatch here only moves on to the next candidate.
            if (eventSrc == srcState && eventDest == trueState && eventActions.containsAll(actions) && eventGuards.containsAll(guards)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches each region of a composite state in list order and returns the first match. Each
     * region is searched through findStateByName, so deeper nesting is covered too.
     */
    public static State findStateInRegions(State state, String stateName) throws Exception {
        Iterator it = ((ArrayList) ReflectionUtils.getObjectField(state, "regions")).iterator();
        while (it.hasNext()) {
            StateMachine2 region = (StateMachine2) it.next();
            State found = findStateByName(region, stateName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the machine's states list. Each state's own name is checked before its
     * regions, so an outer state wins over a nested one of the same name, and earlier siblings'
     * subtrees are searched before later siblings. Null entries are skipped.
     */
    public static State findStateByName(StateMachine2 stateMachine, String stateName) throws Exception {
        Iterator it = ((ArrayList) ReflectionUtils.getObjectField(stateMachine, "states")).iterator();
        while (it.hasNext()) {
            State state = (State) it.next();
            if (state != null) {
                // String.valueOf turns a null name into the text "null". A null stateName never
                // matches, because equals(null) is false.
                if (String.valueOf(ReflectionUtils.getObjectField(state, "name")).equals(stateName)) {
                    return state;
                }
                if (state instanceof CompositeState) {
                    State found = findStateInRegions(state, stateName);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
