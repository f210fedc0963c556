/*
 * Client-side agent of a QDCentral that owns two ConnectionSubscriptionHolder objects, one for the
 * main collectors and one for the external ClientMux ones. Ticker subscription is split by record
 * type: quote and trade records go to the ClientMux holder unless the central reports OFF, while
 * stream and history subscription go only to the main holder. Registration is deferred with
 * Threads.invokeLater; registerNow first re-splits the ticker subscription if the ClientMux
 * ability changed, then attaches both holders. Listeners and statistics are pushed to both holders
 * alike.
 */
package com.fenvetro.tos.ui.user.centrals.qd;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.StreamStatistics;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.dxfeed.api.DXFeed;

import java.util.Collection;
import java.util.Set;

/**
 * Agent working in pair with {@link QDCentral}; keeps ticker subscription split between
 * the main connection and the ClientMux connection.
 */
public class QDCentralAgent extends BaseAgent<QDCentral> implements PropertyListener {

    private final ConnectionSubscriptionHolder mainHolder;
    private final ConnectionSubscriptionHolder clMuxHolder;

    /**
     * Ability the current ticker split was built for; it starts UNDEFINED, so the first
     * registration with an ON or OFF central triggers a rebalance.
     */
    private ClientMuxAbility usedClientMuxAbility = ClientMuxAbility.UNDEFINED;

    public QDCentralAgent(ContextDescriptor cd) {
        super(cd);
        Utils.checkEventDispatchThread();

        // Both holders are created before init and before the listener is added, because
        // registration and propertyFired use them.
        mainHolder = new ConnectionSubscriptionHolder(false);
        clMuxHolder = new ConnectionSubscriptionHolder(true);

        init(QDCentral.KEY);
        cd.addAndFireListener(StreamStatistics.SUBSCRIPTION_SENT, this);
    }

    @Override
    protected void unregister() {
        // Detaching is posted to run later via Threads.invokeLater, after super.unregister has
        // returned.
        super.unregister();
        Threads.invokeLater(this::unregisterNow);
    }

    void unregisterNow() {
        mainHolder.unregisterNow();
        clMuxHolder.unregisterNow();
    }

    @Override
    protected void register() {
        super.register();
        // Copied to a local so the deferred task uses this registration's central even if the
        // field changes before the task runs.
        final QDCentral central = this.central;
        Threads.invokeLater(() -> registerNow(central));
    }

    public void registerNow(QDCentral central) {
        // Rebalancing comes before the collectors are attached, so each holder subscribes with its
        // new share.
        rebalanceSubscription();
        mainHolder.registerNow(central);
        clMuxHolder.registerNow(central);
    }

    public DXFeed getDXFeed() {
        return central != null ? central.getDxFeed() : null;
    }

    private void rebalanceSubscription() {
        // Reads this.central, not the argument; only the ticker pair is moved because stream and
        // history never use ClientMux.
        if (usedClientMuxAbility != central.getClientMuxAbility()) {
            rebalanceSubscription(mainHolder.tickerHolder, clMuxHolder.tickerHolder);
            usedClientMuxAbility = central.getClientMuxAbility();
        }
    }

    private void rebalanceSubscription(SubscriptionHolder mainSubscription, SubscriptionHolder clMuxSubscription) {
        // Both current ticker subscriptions are gathered into one buffer and sorted again from
        // scratch; after a switch from OFF to ON, for example, quote and trade records move from
        // main to clientMux.
        RecordBuffer total = merge(mainSubscription, clMuxSubscription);
        Subscriptions pair = sortSubscription(total);

        mainSubscription.setSubscription(pair.main);
        clMuxSubscription.setSubscription(pair.clientMux);
    }

    private static RecordBuffer merge(SubscriptionHolder mainSubscription, SubscriptionHolder clMuxSubscription) {
        // The buffer takes the main holder's mode and receives the main subscription first, then
        // the ClientMux one.
        RecordBuffer total = RecordBuffer.getInstance(mainSubscription.getMode());
        mainSubscription.examineSubscription(total);
        clMuxSubscription.examineSubscription(total);
        return total;
    }

    void resubscribe() {
        // Full resubscribe including rebalance; the two methods below reattach only one holder and
        // skip rebalancing, and all three do nothing while no central is set.
        if (central != null)
            registerNow(central);
    }

    void resubscribeMainConnection() {
        if (central != null)
            mainHolder.registerNow(central);
    }

    void resubscribeExternalConnection() {
        if (central != null)
            clMuxHolder.registerNow(central);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == StreamStatistics.SUBSCRIPTION_SENT) {
            // Read again from the context on each event and given to both holders.
            final StreamStatistics subscrStat = StreamStatistics.SUBSCRIPTION_SENT.getValue(cd);
            mainHolder.setSubscriptionStat(subscrStat);
            clMuxHolder.setSubscriptionStat(subscrStat);
        }
    }

    public void setTickerSubscription(DataRecordImpl record, Collection<String> subscription) {
        // Each symbol is subscribed through the given record into a temporary buffer, released
        // once the split has been applied.
        RecordBuffer buf = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        for (String symbol : subscription)
            record.subscribe(buf, symbol);
        setTickerSubscription(buf);
        buf.release();
    }

    public void setTickerSubscription(Set<QDSubscription> subscriptions) {
        RecordBuffer buf = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        subscriptions.forEach(subscription ->
            buf.add(subscription.getRecord(), 0, subscription.getSubscription()));
        setTickerSubscription(buf);
        buf.release();
    }

    public void setTickerSubscription(RecordSource sb) {
        setSubscription(mainHolder.tickerHolder, clMuxHolder.tickerHolder, sb);
    }

    public void setStreamSubscription(RecordSource sb) {
        mainHolder.streamHolder.setSubscription(sb); // only to main
    }

    public void setHistorySubscription(RecordSource sb) {
        mainHolder.historyHolder.setSubscription(sb); // only to main
    }

    public void setTickerListener(final TickerDataListener tickerListener) {
        Utils.checkEventDispatchThread();
        mainHolder.setTickerListener(tickerListener);
        clMuxHolder.setTickerListener(tickerListener);
    }

    public void setStreamListener(final StreamDataListener streamListener) {
        Utils.checkEventDispatchThread();
        mainHolder.setStreamListener(streamListener);
        clMuxHolder.setStreamListener(streamListener);
    }

    public void setHistoryListener(final HistoryDataListener historyListener) {
        Utils.checkEventDispatchThread();
        mainHolder.setHistoryListener(historyListener);
        clMuxHolder.setHistoryListener(historyListener);
    }

    private void setSubscription(SubscriptionHolder mainSubscription, SubscriptionHolder clMuxSubscription,
        RecordSource sb) {
        Utils.checkEventDispatchThread();
        // Each call replaces both holders' ticker subscriptions with the new split.
        Subscriptions pair = sortSubscription(sb);

        mainSubscription.setSubscription(pair.main);
        clMuxSubscription.setSubscription(pair.clientMux);
    }

    /**
     * A null central or an ON or UNDEFINED ability falls through to the type split; only OFF gives
     * everything to main and VOID to ClientMux.
     */
    private Subscriptions sortSubscription(RecordSource subscription) {
        //No need to filter subscription for connection without ClientMux-support
        if (central != null && central.getClientMuxAbility() == ClientMuxAbility.OFF)
            return new Subscriptions(subscription, RecordSource.VOID);

        final RecordBuffer main = RecordBuffer.getInstance(subscription.getMode());
        final RecordBuffer clientMux = RecordBuffer.getInstance(subscription.getMode());

        RecordCursor cur;
        // Walks the source once, copying each cursor into exactly one of the two buffers.
        while ((cur = subscription.next()) != null) {
            DataRecord record = cur.getRecord();
            // Exact class match, so subclasses of QuoteRecord or TradeRecord stay on main; for one
            // symbol, a quote record and a trade record go to clientMux while any other record
            // type goes to main.
            if (record.getClass() == QuoteRecord.class ||
                record.getClass() == TradeRecord.class) {
                clientMux.add(cur);
            } else {
                main.add(cur);
            }
        }
        return new Subscriptions(main, clientMux);
    }

    /**
     * Holds the main and ClientMux parts of one sorted subscription.
     */
    static class Subscriptions {
        public final RecordSource main;
        public final RecordSource clientMux;

        public Subscriptions(final RecordSource main, final RecordSource clientMux) {
            this.main = main;
            this.clientMux = clientMux;
        }
    }
}
