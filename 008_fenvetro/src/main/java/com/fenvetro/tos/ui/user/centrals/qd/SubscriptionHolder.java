/*
 * Holds one subscription in a RecordBuffer together with a lazily created QD agent on a collector,
 * and delivers the agent's records to a client listener on the Threads queue. Both public
 * constructors adapt a DataListener or a RecordListener into a single Consumer. setCollector and
 * setSubscription must be called on the event dispatch thread, and both end in resubscribe, which
 * creates the agent only once there is a collector and a non-empty subscription. Replacing the
 * collector closes the old agent, and records it produced that are still queued are dropped.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.qd.DataListener;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.StreamStatistics;

import java.util.function.Consumer;

/**
 * Holds subscription information along with the data listener that receives associated data events.
 */
class SubscriptionHolder {
    private final RecordMode mode;
    /**
     * The buffer is created once from the mode and reused; each setSubscription clears and refills
     * it.
     */
    private final RecordBuffer sb;
    private QDCollector collector;
    private QDAgent agent;
    /**
     * Optional statistic; when set, every subscription pushed to the agent adds its record count.
     */
    private StreamStatistics subscribedRecords;
    private final RecordListener dataListener;

    SubscriptionHolder(RecordMode mode, final DataListener clientListener) {
        // The cast picks the private Consumer constructor, so both listener types share one
        // delivery path.
        this(mode, (Consumer<RecordProvider>) clientListener::dataAvailable);
    }

    SubscriptionHolder(RecordMode mode, final RecordListener clientListener) {
        this(mode, (Consumer<RecordProvider>) clientListener::recordsAvailable);
    }

    private SubscriptionHolder(RecordMode mode, final Consumer<RecordProvider> clientListener) {
        this.mode = mode;
        this.sb = RecordBuffer.getInstance(mode);
        this.dataListener = new RecordListener() {
            @Override
            public synchronized void recordsAvailable(final RecordProvider provider) {
                Threads.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (provider != agent) // ignore data from the old (replaced) agent
                            return;
                        clientListener.accept(provider);
                    }
                });
            }
        };
    }

    public void setSubscriptionStat(StreamStatistics subscribedRecords) {
        this.subscribedRecords = subscribedRecords;
    }

    public void setCollector(QDCollector collector) {
        // The old agent is closed before the collector is swapped, and resubscribe then builds a
        // new agent on the new collector if the subscription is not empty.
        Utils.checkEventDispatchThread();
        if (agent != null) {
            agent.close();
            agent = null;
        }
        this.collector = collector;
        resubscribe();
    }

    public void setSubscription(RecordSource src) {
        Utils.checkEventDispatchThread();
        if (sb == null)
            throw new NullPointerException("sb");
        // Clearing first makes the new source replace the previous subscription rather than add to
        // it.
        sb.clear();
        sb.process(src);
        resubscribe();
    }

    private void resubscribe() {
        // Returns when there is neither an agent nor a collector to build one from.
        if (agent == null && (collector == null))
            return;
        sb.rewind();
        // An agent is built only for a non-empty subscription; once it exists, even an empty
        // subscription is sent to it, so clearing the subscription reaches the agent.
        if (agent == null && !sb.isEmpty()) {
            agent = collector.agentBuilder().
                    withHistorySnapshot(true).
                    build();
            agent.setRecordListener(dataListener);
        }
        if (agent != null) {
            agent.setSubscription(sb);
            // For example, a subscription of five records adds 5 to the statistic on every
            // resubscribe.
            if (subscribedRecords != null)
                subscribedRecords.addValue(sb.size());
        }
    }

    public void examineSubscription(RecordBuffer recipient) {
        // The buffer is rewound so the recipient gets every held record, appended to what the
        // recipient already contains.
        sb.rewind();
        recipient.process(sb);
    }

    public RecordMode getMode() {
        return mode;
    }
}
