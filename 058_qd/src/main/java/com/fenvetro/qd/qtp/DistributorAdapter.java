package com.fenvetro.qd.qtp;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFilter;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.SubscriptionListener;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.stats.QDStats;

/**
 * Joins a connection to local collectors as a distributor of each: what the local agents of the
 * ticker, the stream and the history subscribe to is sent to the other side under the collector's
 * own message types, and the records that come back are published into the collector of their
 * message type. A collector that is null is not joined.
 */
public class DistributorAdapter extends MessageAdapter implements SubscriptionListener {
    private final QDTicker ticker;
    private final QDStream stream;
    private final QDHistory history;
    private final QDFilter filter;
    private QDDistributor tickerDistributor;
    private QDDistributor distributor;
    private QDDistributor historyDistributor;

    public DistributorAdapter(QDStream stream, QDStats stats) {
        this(stream, stats, null);
    }

    /**
     * An adapter of the stream alone whose distributor takes only the subscription the filter
     * accepts; a null filter accepts all.
     */
    public DistributorAdapter(QDStream stream, QDStats stats, QDFilter filter) {
        this(null, stream, null, stats, filter);
    }

    /**
     * An adapter of the collectors whose distributors take only the subscription the filter accepts
     * (all for a null filter).
     */
    public DistributorAdapter(QDTicker ticker, QDStream stream, QDHistory history, SubscriptionFilter filter,
        QDStats stats)
    {
        this(ticker, stream, history, stats,
            filter == null ? null : QDFilter.fromFilter(filter, schemeOf(ticker, stream, history)));
    }

    private DistributorAdapter(QDTicker ticker, QDStream stream, QDHistory history, QDStats stats, QDFilter filter) {
        super(schemeOf(ticker, stream, history));
        this.ticker = ticker;
        this.stream = stream;
        this.history = history;
        this.filter = filter;
    }

    /**
     * Returns the scheme of the first collector given.
     */
    static DataScheme schemeOf(QDCollector... collectors) {
        for (QDCollector collector : collectors)
            if (collector != null)
                return collector.getScheme();
        throw new IllegalArgumentException("No collector");
    }

    @Override
    public synchronized void start() {
        tickerDistributor = build(ticker);
        distributor = build(stream);
        historyDistributor = build(history);
        // Listeners are set once all distributors are there, as subscription held already is sent
        // at once.
        for (QDDistributor d : new QDDistributor[] {tickerDistributor, distributor, historyDistributor}) {
            if (d == null)
                continue;
            d.getAddedSubscriptionProvider().setSubscriptionListener(this);
            d.getRemovedSubscriptionProvider().setSubscriptionListener(this);
        }
    }

    private QDDistributor build(QDCollector collector) {
        if (collector == null)
            return null;
        return (filter == null ? collector.distributorBuilder() : collector.distributorBuilder().withFilter(filter)).build();
    }

    @Override
    public synchronized void close() {
        for (QDDistributor d : new QDDistributor[] {tickerDistributor, distributor, historyDistributor})
            if (d != null)
                d.close();
        tickerDistributor = null;
        distributor = null;
        historyDistributor = null;
    }

    /**
     * Sends the subscription changes the provider holds, as the message of its collector and kind.
     */
    @Override
    public void subscriptionAvailable(SubscriptionProvider provider) {
        MessageType type = subscriptionType(provider, tickerDistributor,
            MessageType.TICKER_ADD_SUBSCRIPTION, MessageType.TICKER_REMOVE_SUBSCRIPTION);
        if (type == null)
            type = subscriptionType(provider, distributor,
                MessageType.STREAM_ADD_SUBSCRIPTION, MessageType.STREAM_REMOVE_SUBSCRIPTION);
        if (type == null)
            type = subscriptionType(provider, historyDistributor,
                MessageType.HISTORY_ADD_SUBSCRIPTION, MessageType.HISTORY_REMOVE_SUBSCRIPTION);
        if (type == null)
            return;
        RecordBuffer buffer = RecordBuffer.getInstance(type.getRecordMode());
        provider.retrieveSubscription(buffer);
        send(type, buffer);
        buffer.release();
    }

    private static MessageType subscriptionType(SubscriptionProvider provider, QDDistributor d, MessageType added,
        MessageType removed)
    {
        if (d == null)
            return null;
        if (provider == d.getAddedSubscriptionProvider())
            return added;
        return provider == d.getRemovedSubscriptionProvider() ? removed : null;
    }

    /**
     * Publishes the records, with their event flags, into the collector of the message type.
     */
    @Override
    protected void processData(DataIterator iterator, MessageType type) {
        QDDistributor d = type == MessageType.TICKER_DATA ? tickerDistributor :
            type == MessageType.STREAM_DATA ? distributor :
            type == MessageType.HISTORY_DATA ? historyDistributor : null;
        if (d == null)
            return;
        d.processData(iterator);
    }

    /**
     * Makes a distributor adapter of the collectors for each connection.
     */
    public static class Factory implements MessageAdapter.Factory {
        private final QDTicker ticker;
        private final QDStream stream;
        private final QDHistory history;
        private final SubscriptionFilter filter;

        public Factory(QDStream stream) {
            this(null, stream, null, null);
        }

        /**
         * Makes adapters of the collectors (those that are not null) whose distributors take only
         * the subscription the filter accepts (all for a null filter).
         */
        public Factory(QDTicker ticker, QDStream stream, QDHistory history, SubscriptionFilter filter) {
            this.ticker = ticker;
            this.stream = stream;
            this.history = history;
            this.filter = filter;
        }

        @Override
        public MessageAdapter createAdapter(QDStats stats) {
            return new DistributorAdapter(ticker, stream, history, filter, stats);
        }
    }
}
