/*
 * Creates a new adapter on every createAdapter call, using the same ticker, stream, history and
 * filter each time. The most recent one is kept and handed out by getCurrentAdapter.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.qtp.MessageAdapter;
import com.fenvetro.qd.stats.QDStats;
import com.fenvetro.tos.ui.net.RecordStatsGatherer;

/**
 * Implementation of {@link MessageAdapter.Factory}, which stores last created
 * adapter to be used in case when adapter required to be set to triggered state.
 */
public class DistributionAdapterFactory implements MessageAdapter.Factory {
    private DelayingDistributionAdapter adapter;
    private final QDTicker ticker;
    private final QDStream stream;
    private final QDHistory history;
    private final SubscriptionFilter filter;

    public DistributionAdapterFactory(QDTicker ticker, QDStream stream, QDHistory history, SubscriptionFilter filter) {
        this.ticker = ticker;
        this.stream = stream;
        this.history = history;
        this.filter = filter;
    }

    @Override
    public MessageAdapter createAdapter(QDStats stats) {
        // When RecordStatsGatherer reports it is active, a StatsCountingDistributionAdapter is
        // created instead. Since the field's type is DelayingDistributionAdapter, that class must
        // be a DelayingDistributionAdapter as well.
        adapter = RecordStatsGatherer.isActive() ?
                new StatsCountingDistributionAdapter(ticker, stream, history, filter, stats) :
                new DelayingDistributionAdapter(ticker, stream, history, filter, stats);
        return adapter;
    }

    /**
     * Returns null before the first createAdapter call, and only the newest adapter after several
     * calls.
     */
    public DelayingDistributionAdapter getCurrentAdapter() {
        return adapter;
    }
}
