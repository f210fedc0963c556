package com.fenvetro.qd.qtp;

import com.fenvetro.qd.DataIterator;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFilter;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.SubscriptionListener;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.stats.QDStats;

/**
 * Joins a connection to a local stream as a distributor: what the local agents subscribe to is sent
 * to the other side, and the records that come back are published into the stream.
 */
public class DistributorAdapter extends MessageAdapter implements SubscriptionListener {
    private final QDStream stream;
    private final QDFilter filter;
    private QDDistributor distributor;

    public DistributorAdapter(QDStream stream, QDStats stats) {
        this(stream, stats, null);
    }

    /**
     * An adapter whose distributor takes only the subscription the filter accepts; a null filter
     * accepts all.
     */
    public DistributorAdapter(QDStream stream, QDStats stats, QDFilter filter) {
        super(stream.getScheme());
        this.stream = stream;
        this.filter = filter;
    }

    /**
     * An adapter of the stream whose distributor takes only the subscription the filter accepts
     * (all for a null filter). This transport carries stream messages only, so the ticker and the
     * history are not joined.
     */
    public DistributorAdapter(QDTicker ticker, QDStream stream, QDHistory history, SubscriptionFilter filter,
        QDStats stats)
    {
        this(stream, stats, filter == null ? null : QDFilter.fromFilter(filter, stream.getScheme()));
    }

    @Override
    public synchronized void start() {
        distributor = (filter == null ? stream.distributorBuilder() : stream.distributorBuilder().withFilter(filter)).build();
        distributor.getAddedSubscriptionProvider().setSubscriptionListener(this);
        distributor.getRemovedSubscriptionProvider().setSubscriptionListener(this);
    }

    @Override
    public synchronized void close() {
        if (distributor != null)
            distributor.close();
        distributor = null;
    }

    /**
     * Sends the subscription changes the provider holds.
     */
    @Override
    public void subscriptionAvailable(SubscriptionProvider provider) {
        QDDistributor d = distributor;
        if (d == null)
            return;
        MessageType type = provider == d.getAddedSubscriptionProvider() ?
            MessageType.STREAM_ADD_SUBSCRIPTION : MessageType.STREAM_REMOVE_SUBSCRIPTION;
        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        provider.retrieveSubscription(buffer);
        send(type, buffer);
        buffer.release();
    }

    @Override
    protected void processData(DataIterator iterator, MessageType type) {
        QDDistributor d = distributor;
        if (d == null || type != MessageType.STREAM_DATA)
            return;
        RecordBuffer buffer = RecordBuffer.getInstance();
        buffer.processData(iterator, null);
        d.process(buffer);
        buffer.release();
    }

    /**
     * Makes a distributor adapter of the stream for each connection.
     */
    public static class Factory implements MessageAdapter.Factory {
        private final QDStream stream;
        private final QDFilter filter;

        public Factory(QDStream stream) {
            this(null, stream, null, null);
        }

        /**
         * Makes adapters of the stream whose distributors take only the subscription the filter
         * accepts (all for a null filter). This transport carries stream messages only, so the
         * ticker and the history are not joined.
         */
        public Factory(QDTicker ticker, QDStream stream, QDHistory history, SubscriptionFilter filter) {
            this.stream = stream;
            this.filter = filter == null ? null : QDFilter.fromFilter(filter, stream.getScheme());
        }

        @Override
        public MessageAdapter createAdapter(QDStats stats) {
            return new DistributorAdapter(stream, stats, filter);
        }
    }
}
