/*
 * Serves on-demand historical data by feeding records from an OnDemandModel into three local
 * collectors (ticker, stream, history) that share one data scheme and are also exposed as a
 * DXFeed. Snapshot buffers first re-register every agent of this central and reset the full quote
 * central, then flow through the same path as updates, which write the buffer into each
 * collector's distributor. Subscription changes on any distributor arrive in
 * subscriptionAvailable. That method schedules resubscribeLater on the Threads queue, and
 * resubscribeNow then merges the current subscription of all three collectors and hands the merged
 * set to the model.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.QDStream;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.SubscriptionBuffer;
import com.fenvetro.qd.SubscriptionListener;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.ThreadsExecutor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandModel;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandModelDataListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.util.QDUtil;
import com.dxfeed.api.DXEndpoint;
import com.dxfeed.api.DXFeed;
import com.dxfeed.api.impl.DXEndpointImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of {@link QDCentral} for work with on-demand historical source.
 */
public class QDCentralHistoricalImpl extends QDCentral implements SubscriptionListener {
    private static final Logging log = Logging.getLogging(QDCentralHistoricalImpl.class);
    static {
        // Debug output is forced on, so extractSubscription logs every collector's subscription
        // each time a resubscription runs.
        log.configureDebugEnabled(true);
    }

    /**
     * All three collectors below use this one scheme, so a single RecordBuffer from the model can
     * be written into each of them.
     */
    private static final DataScheme SCHEME = ThinkorswimDataScheme.getInstance();

    private final QDTicker ticker = QDFactory.getDefaultFactory().tickerBuilder().
            withScheme(SCHEME).build();

    private final QDStream stream = QDFactory.getDefaultFactory().
            createStream(SCHEME);

    private final QDHistory history = QDFactory.getDefaultFactory().
            createHistory(SCHEME);

    /**
     * The DXFeed view is built over the same three collectors, so DXFeed subscribers and QD agents
     * share data and subscription; its notifications run through ThreadsExecutor.
     */
    private final DXFeed dxFeed = new DXEndpointImpl(DXEndpoint.Role.FEED, ticker, stream, history)
        .executor(new ThreadsExecutor())
        .getFeed();

    /**
     * Each distributor is the write side of its collector: processUpdateRecordBuffer pushes model
     * data through them, and their subscription providers report what agents want.
     */
    private final QDDistributor tickerDistributor = ticker.createDistributor(null);
    private final QDDistributor streamDistributor = stream.createDistributor(null);
    private final QDDistributor historyDistributor = history.createDistributor(null);

    private final OnDemandModel model;

    /**
     * Creates new central for work with historical source.
     * @param cd context descriptor
     */
    public QDCentralHistoricalImpl(final ContextDescriptor cd, final OnDemandModel model) {
        super(cd);
        ticker.setErrorHandler(DEFAULT_ERROR_HANDLER);
        stream.setErrorHandler(DEFAULT_ERROR_HANDLER);
        history.setErrorHandler(DEFAULT_ERROR_HANDLER);

        // The listener is registered for both added and removed subscription on all three
        // distributors, so any subscription change leads to a model update.
        tickerDistributor.getAddedSubscriptionProvider().setSubscriptionListener(this);
        tickerDistributor.getRemovedSubscriptionProvider().setSubscriptionListener(this);
        streamDistributor.getAddedSubscriptionProvider().setSubscriptionListener(this);
        streamDistributor.getRemovedSubscriptionProvider().setSubscriptionListener(this);
        historyDistributor.getAddedSubscriptionProvider().setSubscriptionListener(this);
        historyDistributor.getRemovedSubscriptionProvider().setSubscriptionListener(this);

        this.model = model;
        // The model delivers full snapshots and incremental updates separately; only a snapshot
        // triggers the agent reset before the data is applied.
        model.addDataListener(new OnDemandModelDataListener() {
            @Override
            public void snapshotAvailable(RecordBuffer buffer) {
                processSnapshotRecordBuffer(buffer);
            }

            @Override
            public void updateAvailable(RecordBuffer buffer) {
                processUpdateRecordBuffer(buffer);
            }
        });
    }

    private void reset() {
        log.info("reset");
        // The loops walk a copy, so changes that unregistering or re-registering makes to
        // this.agents cannot disturb the iteration; every agent is unregistered before any is
        // registered again.
        final Set<QDCentralAgent> agents = new HashSet<QDCentralAgent>(this.agents);
        for (QDCentralAgent agent : agents)
            agent.unregisterNow();
        for (QDCentralAgent agent : agents)
            agent.registerNow(this);
        // updating full quote central directly
        FullQuoteCentral.reset(cd);
    }

    /**
     * A snapshot replaces all previous state: agents are reset first so they resubscribe to empty
     * collectors, then the buffer is applied exactly like an update.
     */
    void processSnapshotRecordBuffer(RecordBuffer buffer) {
        // reset agents
        reset();

        buffer.rewind();
        processUpdateRecordBuffer(buffer);
    }

    void processUpdateRecordBuffer(RecordBuffer buffer) {
        // processData reads the buffer up to its end, so it is rewound before each distributor;
        // without this the stream and history collectors would see no records.
        buffer.rewind();
        tickerDistributor.processData(buffer);
        buffer.rewind();
        streamDistributor.processData(buffer);
        buffer.rewind();
        historyDistributor.processData(buffer);
    }

    public void subscriptionAvailable(SubscriptionProvider provider) {
        // The reported change itself is drained and discarded, because resubscribeNow rereads each
        // collector's complete subscription anyway.
        provider.retrieveSubscription(NullSubscriptionVisitor.INSTANCE);
        Threads.invokeLater(new Runnable() {
            public void run() {
                resubscribeLater();
            }
        });
    }

    @Override
    protected void resubscribeNow() {
        // The union of the ticker, stream and history subscriptions is given to the model in one
        // call, so the model always receives the whole set, not a delta.
        SubscriptionBuffer allSubscription = new SubscriptionBuffer();
        allSubscription.processSubscription(extractSubscription(ticker));
        allSubscription.processSubscription(extractSubscription(stream));
        allSubscription.processSubscription(extractSubscription(history));
        model.setSubscription(allSubscription);
    }

    private static SubscriptionBuffer extractSubscription(QDCollector collector) {
        SubscriptionBuffer sb = new SubscriptionBuffer();
        // The collector writes its current subscription into the fresh buffer; the debug line
        // names the collector's contract to tell the three apart.
        collector.examineSubscription(sb);
        if (log.debugEnabled())
            log.debug("Subscription for " + collector.getContract() + ": " + QDUtil.toString(sb));
        return sb;
    }

    @Override
    public QDTicker getTicker() {
        // This getter and the three below return objects fixed at construction, so callers always
        // get the same instances.
        return ticker;
    }

    @Override
    public QDStream getStream() {
        return stream;
    }

    @Override
    public QDHistory getHistory() {
        return history;
    }

    @Override
    public DXFeed getDxFeed() {
        return dxFeed;
    }
}
