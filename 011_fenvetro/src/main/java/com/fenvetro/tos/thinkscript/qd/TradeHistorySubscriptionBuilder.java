/*
 * Maps a time-machine subscription and a data context to the trade-history subscription that is
 * actually requested from the data source.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

public interface TradeHistorySubscriptionBuilder {

    TradeHistorySubscription buildSubscription(
        TimeMachineSubscription subscription,
        DataContext dataContext
    );

}
