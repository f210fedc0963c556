/*
 * Immutable snapshot of three maps made by SubscriptionStateBuilder: every known key to its base
 * key, each base key to its real trade-history subscription, and each base key to its companion
 * keys. Base keys are derived from a real subscription's symbol, period and offset, so several
 * local keys can share one base and one real subscription. The constructor copies the maps, so
 * later builder changes do not reach a built state.
 */
package com.fenvetro.tos.thinkscript.qd.subscription.collector;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SubscriptionState {

    // any subscription --> its base subscription
    private final Map<TimeMachineSubscription, TimeMachineSubscription> baseSubscriptions;
    // base --> real subscription
    private final Map<TimeMachineSubscription, TradeHistorySubscription> realSubscriptions;

    /**
     * Companion keys per base. The builder never puts a base into its own set.
     */
    private final Map<TimeMachineSubscription, Set<TimeMachineSubscription>> companionSubscriptions;

    SubscriptionState(Map<TimeMachineSubscription, TimeMachineSubscription> baseSubscriptions,
                      Map<TimeMachineSubscription, TradeHistorySubscription> realSubscriptions,
                      Map<TimeMachineSubscription, Set<TimeMachineSubscription>> companionSubscriptions) {
        this.baseSubscriptions = Collections.unmodifiableMap(new HashMap<>(baseSubscriptions));
        this.realSubscriptions = Collections.unmodifiableMap(new HashMap<>(realSubscriptions));
        Map<TimeMachineSubscription, Set<TimeMachineSubscription>> tmp = new HashMap<>();
        for (Map.Entry<TimeMachineSubscription, Set<TimeMachineSubscription>> entry: companionSubscriptions.entrySet()) {
            // Each companion set is copied into a new HashSet, in addition to copying the outer
            // map.
            tmp.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        this.companionSubscriptions = Collections.unmodifiableMap(tmp);
    }

    /**
     * Base keys are exactly the keys of the real-subscription map, returned as a read-only view.
     */
    public Collection<TimeMachineSubscription> getAllBaseSubscriptions() {
        return this.realSubscriptions.keySet();
    }

    /**
     * Returns null for a key the state does not know; a base key maps to itself.
     */
    public TimeMachineSubscription getBaseSubscriptionOrNull(TimeMachineSubscription subscription) {
        return this.baseSubscriptions.get(subscription);
    }

    /**
     * Only base keys have a set; any other key gives null.
     */
    public Set<TimeMachineSubscription> getCompanionSubscriptions(TimeMachineSubscription subscription) {
        return this.companionSubscriptions.get(subscription);
    }

    public TradeHistorySubscription getRealSubscriptionForBaseSubscription(TimeMachineSubscription subscription) {
        return this.realSubscriptions.get(subscription);
    }
}
