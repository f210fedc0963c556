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
 * Joins a connection to local collectors as an agent of each: what the other side subscribes to
 * is subscribed in the collector of the subscription's message type, and the records each agent
 * takes are sent to the other side under its collector's data message type. The history agent
 * takes its records with their snapshot flags. A collector that is null is not joined.
 */
public class AgentAdapter extends MessageAdapter {
    private final QDTicker ticker;
    private final QDStream stream;
    private final QDHistory history;
    private final SubscriptionFilter filter;
    private QDAgent tickerAgent;
    private QDAgent agent;
    private QDAgent historyAgent;

    public AgentAdapter(QDStream stream, QDStats stats) {
        this(stream, stats, null);
    }

    /**
     * An adapter of the stream alone that takes only the subscription the filter accepts; a null
     * filter accepts all.
     */
    public AgentAdapter(QDStream stream, QDStats stats, SubscriptionFilter filter) {
        this(null, stream, null, stats, filter);
    }

    /**
     * An adapter of the collectors that takes only the subscription the filter accepts; a null
     * filter accepts all.
     */
    public AgentAdapter(QDTicker ticker, QDStream stream, QDHistory history, QDStats stats,
        SubscriptionFilter filter)
    {
        super(DistributorAdapter.schemeOf(ticker, stream, history));
        this.ticker = ticker;
        this.stream = stream;
        this.history = history;
        this.filter = filter;
    }

    @Override
    public synchronized void start() {
        tickerAgent = build(ticker == null ? null : ticker.agentBuilder(), MessageType.TICKER_DATA);
        agent = build(stream == null ? null : stream.agentBuilder(), MessageType.STREAM_DATA);
        historyAgent = build(history == null ? null : history.agentBuilder().withHistorySnapshot(true),
            MessageType.HISTORY_DATA);
    }

    private QDAgent build(QDAgent.Builder builder, MessageType dataType) {
        if (builder == null)
            return null;
        QDAgent a = builder.build();
        a.setRecordListener(provider -> {
            RecordBuffer buffer = RecordBuffer.getInstance();
            provider.retrieve(buffer);
            send(dataType, buffer);
            buffer.release();
        });
        return a;
    }

    @Override
    public synchronized void close() {
        for (QDAgent a : new QDAgent[] {tickerAgent, agent, historyAgent})
            if (a != null)
                a.close();
        tickerAgent = null;
        agent = null;
        historyAgent = null;
    }

    @Override
    protected void processSubscription(RecordSource subscription, MessageType type) {
        QDAgent a;
        boolean add;
        switch (type) {
        case TICKER_ADD_SUBSCRIPTION:
        case TICKER_REMOVE_SUBSCRIPTION:
            a = tickerAgent;
            add = type == MessageType.TICKER_ADD_SUBSCRIPTION;
            break;
        case STREAM_ADD_SUBSCRIPTION:
        case STREAM_REMOVE_SUBSCRIPTION:
            a = agent;
            add = type == MessageType.STREAM_ADD_SUBSCRIPTION;
            break;
        case HISTORY_ADD_SUBSCRIPTION:
        case HISTORY_REMOVE_SUBSCRIPTION:
            a = historyAgent;
            add = type == MessageType.HISTORY_ADD_SUBSCRIPTION;
            break;
        default:
            return;
        }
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
        if (add)
            a.addSubscription(subscription);
        else
            a.removeSubscription(subscription);
    }

    /**
     * Makes an agent adapter of the collectors for each connection.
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
         * Makes adapters of the collectors (those that are not null) that take only the
         * subscription the filter accepts (all for a null filter).
         */
        public Factory(QDTicker ticker, QDStream stream, QDHistory history, SubscriptionFilter filter) {
            this.ticker = ticker;
            this.stream = stream;
            this.history = history;
            this.filter = filter;
        }

        @Override
        public MessageAdapter createAdapter(QDStats stats) {
            return new AgentAdapter(ticker, stream, history, stats, filter);
        }
    }
}
