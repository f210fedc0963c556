/*
 * Immutable result of SubscriptionCollector.diff: four maps keyed by base time machine
 * subscription, holding real subscriptions to subscribe, remove, replace and keep. As produced by
 * diff, a key sits in at most one of the maps. Each lookup returns null for a key outside its map,
 * and the set methods return read-only key views for iteration.
 */
package com.fenvetro.tos.thinkscript.qd.subscription.collector;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SubscriptionDiff {
    private final Map<TimeMachineSubscription, TradeHistorySubscription> toSubscribe;
    private final Map<TimeMachineSubscription, TradeHistorySubscription> toRemove;
    private final Map<TimeMachineSubscription, Pair> toReplace;
    private final Map<TimeMachineSubscription, TradeHistorySubscription> toKeepStable;

    SubscriptionDiff(Map<TimeMachineSubscription, TradeHistorySubscription> toSubscribe,
                       Map<TimeMachineSubscription, TradeHistorySubscription> toRemove,
                       Map<TimeMachineSubscription, Pair> toReplace,
                       Map<TimeMachineSubscription, TradeHistorySubscription> toKeepStable) {
        // Wraps the given maps without copying them, so the caller must not change them
        // afterwards; diff passes freshly built maps.
        this.toSubscribe = Collections.unmodifiableMap(toSubscribe);
        this.toRemove = Collections.unmodifiableMap(toRemove);
        this.toReplace = Collections.unmodifiableMap(toReplace);
        this.toKeepStable = Collections.unmodifiableMap(toKeepStable);
    }

    public TradeHistorySubscription toSubscribe(TimeMachineSubscription subscription) {
        return this.toSubscribe.get(subscription);
    }

    public TradeHistorySubscription toRemove(TimeMachineSubscription subscription) {
        return this.toRemove.get(subscription);
    }

    public TradeHistorySubscription toKeepStable(TimeMachineSubscription subscription) {
        return this.toKeepStable.get(subscription);
    }

    public Pair toReplace(TimeMachineSubscription subscription) {
        return this.toReplace.get(subscription);
    }

    public Set<TimeMachineSubscription> toSubscribeSet() {
        return this.toSubscribe.keySet();
    }

    public Set<TimeMachineSubscription> toRemoveSet() {
        return this.toRemove.keySet();
    }

    public Set<TimeMachineSubscription> toReplaceSet() {
        return this.toReplace.keySet();
    }

    public Set<TimeMachineSubscription> toKeepStableSet() {
        return this.toKeepStable.keySet();
    }


    /**
     * Old and new real subscription of a replaced key. first comes from the source state and
     * second from the target state, and applyRealDiff installs second.
     */
    public static class Pair {
        public final TradeHistorySubscription first;
        public final TradeHistorySubscription second;

        Pair(TradeHistorySubscription first, TradeHistorySubscription second) {
            this.first = first;
            this.second = second;
        }

    }
}
