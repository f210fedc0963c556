/*
 * Tracks a script calculator's lifecycle state as events arrive, with a separate flag for pending
 * subscription changes. Most event methods move to a target state only when the current state is
 * in an allowed set or already equals the target, and otherwise leave it unchanged. The
 * two-argument overload sets the target unconditionally. While the flag is set, currentState
 * reports SUBSCRIPTIONS_NEED_TO_BE_PROCESSED whatever the stored state is, until
 * afterShrinkingSubscriptions clears it.
 */
package com.fenvetro.tos.thinkscript.calculator;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ScriptStateHolder {
    private final AtomicReference<ScriptState> state = new AtomicReference<>(ScriptState.IDLE);
    /**
     * Set by subscription and unsubscription requests and cleared only by
     * afterShrinkingSubscriptions.
     */
    private final AtomicBoolean subscriptionNeedToBeProcessed = new AtomicBoolean(false);

    public ScriptState currentState() {
        if (subscriptionNeedToBeProcessed.get()) {
            return ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED;
        }
        return state.get();
    }

    public void dataSourceChanged() {
        processTransition(
                "dataSourceChanged",
                ScriptState.WAITING_FOR_DATA,
                ScriptState.WAITING_FOR_RECALCULATION,
                ScriptState.CALCULATED,
                ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED,
                ScriptState.PROCESSING_SUBSCRIPTIONS
        );
    }

    /**
     * With no allowed states Java picks the two-argument overload, so this sets
     * WAITING_FOR_RECALCULATION from any state; the same holds for every call that passes only a
     * target.
     */
    public void fullDataUpdate() {
        processTransition(
                "fullDataUpdate",
                ScriptState.WAITING_FOR_RECALCULATION
        );
    }

    public void dataChanged() {
        processTransition(
                "dataChanged",
                ScriptState.WAITING_FOR_RECALCULATION
        );
    }

    public void subscriptionRequested() {
        // The flag is set before the state, so currentState reports pending subscriptions from
        // this point on.
        subscriptionNeedToBeProcessed.set(true);
        processTransition(
                "subscriptionRequested",
                ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED
        );
    }

    public void unsubscriptionRequested() {
        subscriptionNeedToBeProcessed.set(true);
        processTransition(
                "unsubscriptionRequested",
                ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED
        );
    }

    public void dataUpdateArrived() {
        processTransition(
                "dataUpdateArrived",
                ScriptState.WAITING_FOR_RECALCULATION,
                ScriptState.WAITING_FOR_DATA,
                ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED,
                ScriptState.PROCESSING_SUBSCRIPTIONS
        );
    }

    public void beforeCalculation() {
        processTransition(
                "beforeCalculation",
                ScriptState.CALCULATING,
                ScriptState.WAITING_FOR_RECALCULATION
        );
    }

    public void afterCalculation() {
        processTransition(
                "afterCalculation",
                ScriptState.CALCULATED,
                ScriptState.CALCULATING
        );
    }

    public void beforeReinitialization() {
        processTransition(
                "beforeReinitialization",
                ScriptState.REINITIALIZING
        );
    }

    public void afterReinitialization() {
        // The target depends on the flag: SUBSCRIPTIONS_NEED_TO_BE_PROCESSED while a subscription
        // change is pending, otherwise WAITING_FOR_DATA, reached only from REINITIALIZING or
        // SUBSCRIPTIONS_NEED_TO_BE_PROCESSED.
        ScriptState nextState = subscriptionNeedToBeProcessed.get()
                ? ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED
                : ScriptState.WAITING_FOR_DATA;
        processTransition(
                "afterReinitialization",
                nextState,
                ScriptState.REINITIALIZING,
                ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED
        );
    }


    public void scriptHasAllDataForCalculation() {
        processTransition(
                "scriptHasAllDataForCalculation",
                ScriptState.WAITING_FOR_RECALCULATION,
                ScriptState.CALCULATED,
                ScriptState.WAITING_FOR_DATA,
                ScriptState.WAITING_FOR_RECALCULATION
        );
    }

    public void scriptHasNotEnoughDataForCalculation() {
        processTransition(
                "scriptHasNotEnoughDataForCalculation",
                ScriptState.WAITING_FOR_DATA
        );
    }

    public void beforeShrinkingSubscription() {
        processTransition(
                "beforeShrinkingSubscription",
                ScriptState.PROCESSING_SUBSCRIPTIONS,
                ScriptState.SUBSCRIPTIONS_NEED_TO_BE_PROCESSED
        );
    }

    public void afterShrinkingSubscriptions() {
        // The flag is cleared first, so currentState stops overriding and reports the stored
        // WAITING_FOR_DATA.
        subscriptionNeedToBeProcessed.set(false);
        processTransition(
                "afterShrinkingSubscriptions",
                ScriptState.WAITING_FOR_DATA
        );
    }

    // Transitions from states outside allowedStates are silently ignored
    private void processTransition(String signal, ScriptState nextState, ScriptState... allowedStates) {
        // Every caller of this overload passes at least one allowed state, which EnumSet.copyOf
        // needs because it throws IllegalArgumentException on an empty list.
        Set<ScriptState> allowedStatesSet = EnumSet.copyOf(Arrays.asList(allowedStates));
        // For example, beforeCalculation from WAITING_FOR_RECALCULATION moves to CALCULATING but
        // leaves CALCULATED unchanged; a target equal to the current state is also accepted.
        if (allowedStatesSet.contains(state.get()) ||
                state.get().equals(nextState)) {
            state.set(nextState);
            return;
        }
    }

    private void processTransition(String signal, ScriptState nextState) {
        state.set(nextState);
    }
}
