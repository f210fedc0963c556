/*
 * Collects local-to-real subscription pairs and merges those whose real subscriptions share a
 * symbol, aggregation period and historical offset under one base key. addSubscription opens a
 * base, addCompanion attaches more local keys to it, and replaceTradeHistorySubscription swaps its
 * real subscription; each checks its keys and throws on misuse. build freezes the result, once per
 * builder. The static build methods run this whole flow for a map or for a collection of requests,
 * keeping the earliest-beginning real subscription per base.
 */
package com.fenvetro.tos.thinkscript.qd.subscription.collector;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SubscriptionStateBuilder {

    /**
     * Shared empty state, built from a fresh builder when the class loads.
     */
    public static final SubscriptionState EMPTY = new SubscriptionStateBuilder().build();

    /**
     * Set by build, so a second build call throws.
     */
    private boolean alreadyBuilt;

    // any subscription --> its base subscription
    private final Map<TimeMachineSubscription, TimeMachineSubscription> baseSubscriptions;
    // base --> real subscription
    private final Map<TimeMachineSubscription, TradeHistorySubscription> realSubscriptions;

    private final Map<TimeMachineSubscription, Set<TimeMachineSubscription>> companionSubscriptions;

    public SubscriptionStateBuilder() {
        this.baseSubscriptions = new HashMap<>();
        this.companionSubscriptions = new HashMap<>();
        this.realSubscriptions = new HashMap<>();
    }

    public TimeMachineSubscription getBaseSubscription(TimeMachineSubscription subscription) {
        return this.baseSubscriptions.get(subscription);
    }

    public TradeHistorySubscription getRealSubscription(TimeMachineSubscription key) {
        return this.realSubscriptions.get(key);
    }

    /**
     * Swaps the real subscription of a base key. The key must map to itself, a real subscription
     * must already exist, old must equal it, and the new subscription's symbol, period and offset
     * must produce the same base key. Any failed check throws IllegalArgumentException before
     * anything changes. Begin date, end date, range and subscriber may differ freely.
     */
    public void replaceTradeHistorySubscription(TimeMachineSubscription base, TradeHistorySubscription old, TradeHistorySubscription newSubscription) {
        if (!base.equals(this.baseSubscriptions.get(base))) {
            throw new IllegalArgumentException("Can process only base subscription as a key");
        }

        TradeHistorySubscription currentSubscription = this.realSubscriptions.get(base);
        if (currentSubscription == null) {
            throw new IllegalArgumentException("Real subscription doesn't exist. How is it possible???");
        }

        if (!old.equals(currentSubscription)) {
            throw new IllegalArgumentException("Current subscription doesn't not equal to given old subscription");
        }

        TimeMachineSubscription subscription = makeSyntacticSubscriptions(newSubscription);
        if (!subscription.equals(base)) {
            throw new IllegalArgumentException("Given subscription key [" + base + "] doesn't equal to new real subscription key [" + subscription + "].");
        }

        this.realSubscriptions.put(base, newSubscription);
    }

    /**
     * Attaches a further key to an existing base. The base mapping is written before the companion
     * set is checked. A companion equal to its base is mapped but not added to the set, which
     * keeps the base out of its own companions.
     */
    public void addCompanion(TimeMachineSubscription base, TimeMachineSubscription companion) {
        if (!base.equals(this.baseSubscriptions.get(base))) {
            throw new IllegalArgumentException("Can process only base subscription as a key");
        }

        this.baseSubscriptions.put(companion, base);
        Set<TimeMachineSubscription> companions = this.companionSubscriptions.get(base);

        if (companions == null) {
            throw new IllegalStateException("Companion subscriptions set doesn't exist");
        }

        if (!base.equals(companion)) {
            companions.add(companion);
        }
    }

    /**
     * Opens a new base for a local key and its real subscription. Throws if the key is already
     * mapped or if the real subscription's base key is already known. Otherwise it maps the base
     * to itself and the key to the base, and starts the companion set with the key unless the key
     * is the base itself.
     */
    public void addSubscription(TimeMachineSubscription key, TradeHistorySubscription real) {
        if (this.baseSubscriptions.get(key) != null) {
            throw new IllegalStateException("Already added");
        }

        TimeMachineSubscription baseReal = makeSyntacticSubscriptions(real);
        if (this.baseSubscriptions.get(baseReal) != null) {
            throw new IllegalStateException("Real already exists");
        }

        this.baseSubscriptions.put(baseReal, baseReal);
        this.baseSubscriptions.put(key, baseReal);


        Set<TimeMachineSubscription> companions = this.companionSubscriptions.get(baseReal);
        if (companions != null) {
            throw new IllegalStateException("Companions set already exists");
        }
        companions = new HashSet<>();
        this.companionSubscriptions.put(baseReal, companions);
        companions.add(key);
        companions.remove(baseReal);

        if (this.realSubscriptions.get(baseReal) != null) {
            throw new IllegalStateException("Real subscription already exists");
        }

        this.realSubscriptions.put(baseReal, real);
    }

    /**
     * Hands the maps to SubscriptionState, which copies them.
     */
    public SubscriptionState build() {
        if (this.alreadyBuilt) {
            throw new IllegalStateException("Can't build twice.");
        }

        this.alreadyBuilt = true;
        return new SubscriptionState(baseSubscriptions, realSubscriptions, companionSubscriptions);
    }

    /**
     * Merges a map of local keys to real subscriptions. The first real subscription for a base
     * opens it, a later one with an earlier begin date replaces it, and every later key becomes a
     * companion. Example: L1 to R1 beginning at 200 and L2 to R2 beginning at 100, with the same
     * symbol, period and offset, give one base holding R2 with companions L1 and L2, whichever
     * entry comes first. With equal begin dates the first entry met stays, so the map's iteration
     * order decides.
     */
    public static SubscriptionState build(Map<TimeMachineSubscription, TradeHistorySubscription> allSubscriptions) {
        SubscriptionStateBuilder builder = new SubscriptionStateBuilder();
        for (Map.Entry<TimeMachineSubscription, TradeHistorySubscription> entry: allSubscriptions.entrySet()) {
            TimeMachineSubscription key = entry.getKey();
            TradeHistorySubscription real = entry.getValue();
            TimeMachineSubscription keyFromReal = makeSyntacticSubscriptions(real);

            TimeMachineSubscription baseSubscription = builder.getBaseSubscription(keyFromReal);
            if (baseSubscription == null) {
                builder.addSubscription(key, real);
                continue;
            }

            TradeHistorySubscription oldReal = builder.getRealSubscription(baseSubscription);
            if (oldReal.getBeginDate() > real.getBeginDate()) {
                builder.replaceTradeHistorySubscription(baseSubscription, oldReal, real);
            }
            builder.addCompanion(baseSubscription, key);
        }
        return builder.build();
    }

    /**
     * Collapses requests that share a local key using select. A later request replaces the stored
     * one only when select returns REPLACE, so a request already covered by an earlier one is
     * dropped. Requests with the same local key but a different symbol or period make select
     * throw.
     */
    public static SubscriptionState build(SubscriptionCollection collection) {
        Map<TimeMachineSubscription, TradeHistorySubscription> map = new HashMap<>();
        for (SubscriptionRequest request: collection.getRequest()) {
            TradeHistorySubscription prevSubscription = map.get(request.getLocalSubscription());
            TradeHistorySubscription newSubscription = request.getRealSubscription();
            if (prevSubscription == null) {
                map.put(request.getLocalSubscription(), newSubscription);
            } else {
                SubscriptionCollector.SelectionState state = SubscriptionCollector.select(prevSubscription, newSubscription);
                switch (state) {
                    case KEEP:
                        break;
                    case REPLACE:
                        map.put(request.getLocalSubscription(), newSubscription);
                        break;
                    default:
                        throw new IllegalStateException("Can't process state " + state);
                }
            }
        }
        return build(map);
    }

    /**
     * The base key is built only from symbol, aggregation period and historical bars offset, so
     * real subscriptions that differ only in dates, range or subscriber map to the same base.
     */
    private static TimeMachineSubscription makeSyntacticSubscriptions(TradeHistorySubscription real) {
        return new TimeMachineSubscription(
                real.getCompositeSymbol(),
                real.getAggregationPeriod(),
                real.getHistoricalBarsOffset()
        );
    }
}
