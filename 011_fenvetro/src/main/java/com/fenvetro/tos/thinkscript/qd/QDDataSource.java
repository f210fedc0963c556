/*
 * Contract for a trade-history record feed: subscribe one subscription to a RecordListener or a
 * batch through a RecordListenerFactory, unsubscribe, close agents, and report whether history is
 * configured.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;

import java.util.Collection;

public interface QDDataSource{
	void subscribe(final TradeHistorySubscription sub, final RecordListener listener);

	void subscribeAll(final RecordListenerFactory listenerFactory,
			final Collection<TradeHistorySubscription> symbols);

	void unsubscribe(final TradeHistorySubscription sub);

	void closeAgents();

	boolean isHistoryConfigured();
}
