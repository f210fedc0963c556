/*
 * Pairs a local time machine subscription with the real trade-history subscription requested for
 * it. SubscriptionStateBuilder.build groups requests by the local key, and several requests may
 * share one key.
 */
package com.fenvetro.tos.thinkscript.qd.subscription.collector;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

public class SubscriptionRequest {
    private final TimeMachineSubscription localSubscription;
    private final TradeHistorySubscription realSubscription;

    public SubscriptionRequest(TimeMachineSubscription localSubscription,
                               TradeHistorySubscription realSubscription) {
        this.localSubscription = localSubscription;
        this.realSubscription = realSubscription;
    }

    public TimeMachineSubscription getLocalSubscription() {
        return localSubscription;
    }

    public TradeHistorySubscription getRealSubscription() {
        return realSubscription;
    }
}
