package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.tos.backend.subscriptions.ScriptResolveException;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds script entity state and changes it in thread-safe way
 */
public class CalculationEntityStateHolder {

    /**
     * Starts at IDLE so that the constructor's compareAndSet always succeeds and installs
     * defaultState.
     */
    private final AtomicReference<EntityState> currentState = new AtomicReference<>(EntityState.IDLE);
    /**
     * Null until the first successful change. It is written after the current state, so a reader
     * may briefly see a new current state paired with an older previous one.
     */
    private final AtomicReference<EntityState> prevState = new AtomicReference<>();

    public CalculationEntityStateHolder(EntityState defaultState) {
        currentState.compareAndSet(EntityState.IDLE, defaultState);
    }

    /**
     * Returns current state of entity
     *
     * @return Current state of entity
     */
    public EntityState currentState() {
        return currentState.get();
    }

    /**
     * Checks current state to exist in passed list
     *
     * @param states List of states to check
     * @return TRUE if current state is in passed list of states
     */
    public boolean isCurrentStateIn(EntityState... states) {
        EntityState current = currentState();
        for (EntityState state : states) {
            if (state == current) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes state to passed <code>nextState</code> if current is in <code>allowedFromTransition</code>. <br>
     * If no changes can be made, exception is thrown and state stays unchanged<br>
     * <br>
     * State changes atomically<br>
     *
     * @param nextState             Desired next state
     * @param allowedFromTransition Alowed states to swith to <code>nextState</code>. Current state should be among <code>allowedFromTransition</code>
     * @return TRUE if state was changed
     */
    public boolean switchState(EntityState nextState, EntityState... allowedFromTransition) {

        // EnumSet.of needs at least one element. An empty list is a caller error, not "no state
        // allowed".
        if (allowedFromTransition.length == 0) {
            throw new IllegalStateException("Can't move to " + nextState + " no allowed states");
        }

        // The first element is passed twice; the set drops the duplicate.
        final Set<EntityState> allowed = EnumSet.of(allowedFromTransition[0], allowedFromTransition);

        final EntityState current = currentState.get();

        // The check and the change are separate steps. If another thread moves the state in
        // between, compareAndSet fails and false is returned instead of an exception.
        if (!allowed.contains(current)) {
            throw new IllegalStateException("Can't move from " + current + " to " + nextState +
                                            " because this transition is not allowed. Allowed states are " +
                                            Arrays.toString(allowedFromTransition));
        }
        return doSwitchState(nextState, current);
    }

    private boolean doSwitchState(EntityState nextState, EntityState current) {
        final boolean changeResult = currentState.compareAndSet(current, nextState);
        if (changeResult) {
            prevState.set(current);
        }
        return changeResult;
    }

    /**
     * Changes state to passed <code>nextState</code> if current is in <code>allowedFromTransition</code>. <br>
     * If no changes can be made, FALSE is returned and state stays unchanged<br>
     * <br>
     * State changes atomically<br>
     *
     * @param nextState             Desired next state
     * @param allowedFromTransition Alowed states to swith to <code>nextState</code>. Current state should be among <code>allowedFromTransition</code>
     * @return TRUE if state was changed
     */
    public boolean tryToSwitchState(EntityState nextState, EntityState... allowedFromTransition) {
        // Same as switchState, except that a disallowed current state also returns false.
        if (allowedFromTransition.length == 0) {
            throw new IllegalStateException("Can't move to " + nextState + " no allowed states");
        }

        final Set<EntityState> allowed = EnumSet.of(allowedFromTransition[0], allowedFromTransition);

        final EntityState current = currentState.get();

        if (!allowed.contains(current)) {
            return false;
        }

        return doSwitchState(nextState, current);
    }

    @SuppressWarnings("ConstantConditions")
    public void forceChange(EntityState from, EntityState to) {
        // Once CLOSED, forced changes are silently ignored, even when from is CLOSED.
        if (currentState.get() == EntityState.CLOSED)
            return;
        // A mismatch throws ScriptResolveException rather than returning false.
        if (!currentState.compareAndSet(from, to)) {
            throw new ScriptResolveException("Can't change state from " + from + " to " + to);
        }
        prevState.set(from);
    }

    /**
     * Unlike forceChange, this has no CLOSED guard.
     */
    @SuppressWarnings("ConstantConditions")
    public boolean compareAndSet(EntityState expected, EntityState next) {
        if (currentState.compareAndSet(expected, next)) {
            prevState.set(expected);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the target for the current state and retries when another thread wins the race. A
     * retry may follow a different transition if the state moved. Returns false as soon as the
     * current state has no entry.
     */
    public boolean switchState(StateTransition... transitions) {
        Map<EntityState, EntityState> transtionMap = prepareTransitionMap(transitions);

        EntityState current = currentState.get();
        EntityState nextState;
        while ((nextState = transtionMap.get(current)) != null) {
            if (currentState.compareAndSet(current, nextState)) {
                prevState.set(current);
                return true;
            }
            current = currentState.get();
        }
        return false;
    }

    private static Map<EntityState, EntityState> prepareTransitionMap(StateTransition... transitions) {
        Set<EntityState> allAllowedStates = EnumSet.noneOf(EntityState.class);
        Map<EntityState, EntityState> transtionMap = new EnumMap<>(EntityState.class);
        for (StateTransition transition : transitions) {
            Set<EntityState> fromStates = transition.fromStates;
            for (EntityState fromState : fromStates) {
                // A source state may appear in only one transition; otherwise its target would be
                // ambiguous.
                if (!allAllowedStates.add(fromState)) {
                    throw new IllegalArgumentException("Can't process source state: " + fromState +
                        " it has been added earlier");
                }
                transtionMap.put(fromState, transition.toState);
            }
        }
        return transtionMap;
    }

    public static StateTransition transition(EntityState target, EntityState... allowedSource) {
        // At least one source is needed, because EnumSet.of takes a first element.
        if (allowedSource.length == 0) {
            throw new IllegalArgumentException();
        }
        return new StateTransition(target, EnumSet.of(allowedSource[0], allowedSource));
    }

    /**
     * A target state with the set of states it may be entered from.
     */
    public static class StateTransition {
        private final Set<EntityState> fromStates;
        private final EntityState toState;

        public StateTransition(EntityState toState, Set<EntityState> fromStates) {
            this.toState = toState;
            this.fromStates = fromStates;
        }
    }
}
