/*
 * Compares two subscription states key by key and produces a diff of real trade-history
 * subscriptions to add, remove, replace or keep, then folds an applied diff back into a state.
 * Keys are base time machine subscriptions. Keys found only in the target state are added, keys
 * found only in the source are removed, and shared keys go through select, which keeps the old
 * real subscription only when it already covers the new request. A force set turns shared keys
 * into replacements whatever select returns. All members are static and the class cannot be
 * instantiated.
 */
package com.fenvetro.tos.thinkscript.qd.subscription.collector;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// SubscriptionState can be considered as a map ([initial] form --> [real] form)
// with rules described in SubscriptionCollector.
public class SubscriptionCollector {
    /**
     * Typed empty array passed to toArray, so the collection converts to TimeMachineSubscription[]
     * for the varargs overload.
     */
    private static final TimeMachineSubscription[] EMPTY_TM_SUB_ARRAY = new TimeMachineSubscription[0];

    private SubscriptionCollector() {
    }

    /**
     * Forces every base key of the source state, so each key shared by both states ends up in the
     * replace map and none is kept.
     */
    public static SubscriptionDiff diffForceAll(SubscriptionState from, SubscriptionState to) {
        return diff(from, to, from.getAllBaseSubscriptions());
    }

    public static SubscriptionDiff diff(SubscriptionState from, SubscriptionState to,
                                        Collection<TimeMachineSubscription> forceSet) {
        return diff(from, to, forceSet.toArray(EMPTY_TM_SUB_ARRAY));
    }


    public static SubscriptionDiff diff(SubscriptionState from, SubscriptionState to,
                           TimeMachineSubscription... forceSet) {
        // Force entries that are not shared by both states have no effect, because forcing only
        // applies inside the stable loop.
        Set<TimeMachineSubscription> toBeForced = new HashSet<>(
                Arrays.asList(forceSet)
        );
        Map<TimeMachineSubscription, TradeHistorySubscription> toAdd = new HashMap<>();
        Map<TimeMachineSubscription, TradeHistorySubscription> toRemove = new HashMap<>();
        Map<TimeMachineSubscription, SubscriptionDiff.Pair> toReplace = new HashMap<>();
        Map<TimeMachineSubscription, TradeHistorySubscription> toKeepStable = new HashMap<>();
        Set<TimeMachineSubscription> fromBaseSet = new HashSet<>(
          from.getAllBaseSubscriptions()
        );
        Set<TimeMachineSubscription> toBaseSet = new HashSet<>(
                to.getAllBaseSubscriptions()
        );

        // Splits base keys three ways by set algebra. For example, from {A, B} and to {B, C} give
        // new {C}, removed {A} and stable {B}; the three sets never overlap.
        Set<TimeMachineSubscription> newSet = new HashSet<>(toBaseSet);
        newSet.removeAll(fromBaseSet);

        Set<TimeMachineSubscription> removedSet = new HashSet<>(fromBaseSet);
        removedSet.removeAll(toBaseSet);

        Set<TimeMachineSubscription> stableSet = new HashSet<>(toBaseSet);
        stableSet.retainAll(fromBaseSet);

        for (TimeMachineSubscription subscription: newSet) {
            // Added entries take the real subscription of the target state; removed entries below
            // take the one from the source state.
            toAdd.put(subscription, to.getRealSubscriptionForBaseSubscription(subscription));
        }

        for (TimeMachineSubscription subscription: removedSet) {
            toRemove.put(subscription, from.getRealSubscriptionForBaseSubscription(subscription));
        }

        for (TimeMachineSubscription subscription: stableSet) {
            TradeHistorySubscription fromSubscription = from.getRealSubscriptionForBaseSubscription(subscription);
            TradeHistorySubscription toSubscription = to.getRealSubscriptionForBaseSubscription(subscription);
            // Select runs before the force check, so a mismatched symbol or period throws even for
            // a forced key. A forced key is then replaced even when select would keep it.
            SelectionState state = select(fromSubscription, toSubscription);
            if (toBeForced.contains(subscription)) {
                state = SelectionState.REPLACE;
            }

            // Only KEEP and REPLACE exist, so the default branch is reached only if SelectionState
            // gains another constant.
            switch (state) {
                case KEEP:
                    // Kept entries store the source real subscription, which applyRealDiff later
                    // writes back into the resulting state.
                    toKeepStable.put(subscription, fromSubscription);
                    break;
                case REPLACE:
                    toReplace.put(subscription, new SubscriptionDiff.Pair(fromSubscription, toSubscription));
                    break;
                default:
                    throw new IllegalStateException("Can't process state " + state);
            }
        }

        return new SubscriptionDiff(toAdd, toRemove, toReplace, toKeepStable);
    }

    /**
     * Decides whether an existing real subscription (from) can keep serving a new request (to) for
     * the same symbol and period; a different symbol or period is an argument error. Any
     * difference in end date, historical bars offset, chart range or subscriber forces REPLACE,
     * and so does a later begin date in from. Example: if from begins at 100 and to at 200, all
     * else equal, the result is KEEP, because from already starts earlier. Swapped, the result is
     * REPLACE.
     */
    public static SelectionState select(TradeHistorySubscription from, TradeHistorySubscription to) {
        if (!from.getCompositeSymbol().equals(to.getCompositeSymbol()) || !from.getAggregationPeriod().equals(to.getAggregationPeriod())) {
            throw new IllegalArgumentException("Subscription are supposed to be for one symbol/period! [ from: " + from + ", to: " + to + "]");
        }

        ChartRange fromChartRange = from.getChartRange();
        ChartRange toChartRange = to.getChartRange();

        if (from.getEndDate() != to.getEndDate()) {
            return SelectionState.REPLACE;
        }
        if (from.getBeginDate() > to.getBeginDate()) {
            return SelectionState.REPLACE;
        }
        // Subscribers are compared by reference, so two equal but distinct subscriber objects
        // still cause a replacement.
        if (from.getSubscriber() != to.getSubscriber()) {
            return SelectionState.REPLACE;
        }
        if (from.getHistoricalBarsOffset() != to.getHistoricalBarsOffset()) {
            return SelectionState.REPLACE;
        }
        // A null range on one side only counts as a change; when both are null, the checks fall
        // through to KEEP.
        if ((fromChartRange == null && toChartRange != null)
                || (fromChartRange != null && toChartRange == null)) {
            return SelectionState.REPLACE;
        }
        if (fromChartRange != null && !fromChartRange.equals(toChartRange)) {
            return SelectionState.REPLACE;
        }
        return SelectionState.KEEP;
    }

    /**
     * Rebuilds newState entry by entry, with its companions. It then overwrites the real
     * subscription of each base key named in the diff's subscribe, replace and keep sets, using
     * the second element of a replace pair and the stored old subscription for a kept key. Removed
     * keys are not handled. Each overwrite is checked by replaceTradeHistorySubscription, so a
     * diff value whose symbol, period and offset do not produce its base key throws
     * IllegalArgumentException.
     */
    public static SubscriptionState applyRealDiff(SubscriptionState newState, SubscriptionDiff appliedDiff) {
        SubscriptionStateBuilder b = new SubscriptionStateBuilder();
        for (TimeMachineSubscription s: newState.getAllBaseSubscriptions()) {
            b.addSubscription(
                    s,
                    newState.getRealSubscriptionForBaseSubscription(s)
            );
            // A builder-made state has a companion set for every base, because addSubscription
            // always creates one.
            for (TimeMachineSubscription cs: newState.getCompanionSubscriptions(s)) {
                b.addCompanion(s, cs);
            }
        }

        for (TimeMachineSubscription s: appliedDiff.toSubscribeSet()) {
            // A diff key that newState does not map to a base is passed as its own base.
            // replaceTradeHistorySubscription accepts it only if the builder maps that key to
            // itself.
            TimeMachineSubscription base = newState.getBaseSubscriptionOrNull(s);
            base = base != null ? base : s;
            b.replaceTradeHistorySubscription(
                base,
                newState.getRealSubscriptionForBaseSubscription(base),
                appliedDiff.toSubscribe(s));
        }

        for (TimeMachineSubscription s: appliedDiff.toReplaceSet()) {
            TimeMachineSubscription base = newState.getBaseSubscriptionOrNull(s);
            base = base != null ? base : s;
            b.replaceTradeHistorySubscription(
                    base,
                    newState.getRealSubscriptionForBaseSubscription(base),
                    appliedDiff.toReplace(s).second);
        }

        for (TimeMachineSubscription s: appliedDiff.toKeepStableSet()) {
            TimeMachineSubscription base = newState.getBaseSubscriptionOrNull(s);
            base = base != null ? base : s;
            b.replaceTradeHistorySubscription(
                    base,
                    newState.getRealSubscriptionForBaseSubscription(base),
                    appliedDiff.toKeepStable(s));
        }

        return b.build();
    }

    /**
     * Outcome of select: KEEP leaves the existing real subscription in place, and REPLACE swaps it
     * for the new one.
     */
    public enum SelectionState {
        KEEP,
        REPLACE;
    }
}
