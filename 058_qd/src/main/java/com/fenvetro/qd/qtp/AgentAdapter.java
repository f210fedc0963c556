package com.fenvetro.qd.qtp;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.stats.QDStats;

/**
 * Joins a connection to a local stream as an agent: what the other side subscribes to is
 * subscribed in the stream, and the records the agent takes are sent to the other side.
 */
public class AgentAdapter extends MessageAdapter {
    private final QDStream stream;
    private final SubscriptionFilter filter;
    private QDAgent agent;

    public AgentAdapter(QDStream stream, QDStats stats) {
        this(stream, stats, null);
    }

    /**
     * An adapter that takes only the subscription the filter accepts; a null filter accepts all.
     */
    public AgentAdapter(QDStream stream, QDStats stats, SubscriptionFilter filter) {
        super(stream.getScheme());
        this.stream = stream;
        this.filter = filter;
    }

    @Override
    public synchronized void start() {
        agent = stream.agentBuilder().build();
        agent.setRecordListener(provider -> {
            RecordBuffer buffer = RecordBuffer.getInstance();
            provider.retrieve(buffer);
            send(MessageType.STREAM_DATA, buffer);
            buffer.release();
        });
    }

    @Override
    public synchronized void close() {
        if (agent != null)
            agent.close();
        agent = null;
    }

    @Override
    protected void processSubscription(RecordSource subscription, MessageType type) {
        QDAgent a = agent;
        if (a == null)
            return;
        if (filter != null) {
            RecordBuffer accepted = RecordBuffer.getInstance(subscription.getMode());
            RecordCursor cursor;
            while ((cursor = subscription.next()) != null) {
                if (filter.acceptRecord(cursor.getRecord(), cursor.getCipher(), cursor.getSymbol()))
                    accepted.append(cursor);
            }
            subscription = accepted;
        }
        if (type == MessageType.STREAM_ADD_SUBSCRIPTION)
            a.addSubscription(subscription);
        else if (type == MessageType.STREAM_REMOVE_SUBSCRIPTION)
            a.removeSubscription(subscription);
    }

    /**
     * Makes an agent adapter of the stream for each connection.
     */
    public static class Factory implements MessageAdapter.Factory {
        private final QDStream stream;
        private final SubscriptionFilter filter;

        public Factory(QDStream stream) {
            this(null, stream, null, null);
        }

        /**
         * Makes adapters of the stream that take only the subscription the filter accepts (all for
         * a null filter). This transport carries stream messages only, so the ticker and the history
         * are not joined.
         */
        public Factory(QDTicker ticker, QDStream stream, QDHistory history, SubscriptionFilter filter) {
            this.stream = stream;
            this.filter = filter;
        }

        @Override
        public MessageAdapter createAdapter(QDStats stats) {
            return new AgentAdapter(stream, stats, filter);
        }
    }
}
