package com.fenvetro.qd.qtp;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.stats.QDStats;

/**
 * Joins a connection to a local stream as an agent: what the other side subscribes to is
 * subscribed in the stream, and the records the agent takes are sent to the other side.
 */
public class AgentAdapter extends MessageAdapter {
    private final QDStream stream;
    private QDAgent agent;

    public AgentAdapter(QDStream stream, QDStats stats) {
        super(stream.getScheme());
        this.stream = stream;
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

        public Factory(QDStream stream) {
            this.stream = stream;
        }

        @Override
        public MessageAdapter createAdapter(QDStats stats) {
            return new AgentAdapter(stream, stats);
        }
    }
}
