/*
 * Builds a trade-history subscription for a time-machine subscription, starting at the time it
 * derives from the context's begin date and running with no end.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.MISubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

public class SimpleTradeHistorySubscriptionBuilder implements TradeHistorySubscriptionBuilder {
    @Override
    public TradeHistorySubscription buildSubscription(
        TimeMachineSubscription subscription,
        DataContext dataContext
    ) {
        long globalBeginDate = dataContext.getBeginDate();
        // The subscription may move the global begin date, for example to load extra history
        // before it.
        long shiftedBeginDate = subscription.getSinceTime(globalBeginDate);
        // Long.MAX_VALUE gives an open end time, and the original time-machine subscription is
        // passed along as the last argument.
        return new MISubscription(
            subscription.getSymbol(),
            subscription.getPeriod(),
            shiftedBeginDate,
            Long.MAX_VALUE,
            null,
            subscription
        );
    }
}
