/*
 * Starts a trade-history subscription for a data record through the given QD agent, and stops one
 * again.
 */
package com.fenvetro.tos.thinkscript.qd.subscription;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.tos.qdext.records.DataRecordImpl;

public interface SubscriptionProcessor {

    void subscribe(DataRecordImpl dataRecord, TradeHistorySubscription subscription, QDAgent agent);

    void unsubscribe(TradeHistorySubscription tradeHistorySubscription);

}
