/*
 * Builds volume-per-price data for the symbols its agents want. A newly wanted symbol first gets a
 * VPP snapshot through a ticker subscription. Once the snapshot is stored in data, the next
 * resubscribe follows that symbol's trade history from the snapshot's last update time, and each
 * trade is added to it. The fields data, subscription and snapshotRequests are shared by
 * resubscribeNow and both data callbacks. A timer repeats resubscribeNow every five minutes, and
 * each batch of changes is pushed to every agent.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.data.VolumesPerPrice;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.VolumePerPriceRecord;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.HistoryDataListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.util.TradingTime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The <b>VPPCentral</b> is responsible for querying qd history and
 * receiving the real-time trade info and building the volume per price data.
 */
public class VPPCentral extends BaseCentral<VPPAgent> implements IVPPCentral, HistoryDataListener, TickerDataListener {
    public static final PropertyKey<IVPPCentral> KEY = new PropertyKey<>(IVPPCentral.class, false);

    private static final VolumePerPriceRecord VOLUME_PER_PRICE_RECORD = VolumePerPriceRecord.getInstance();
    private static final TradeHistoryRecord TRADE_HISTORY_RECORD = TradeHistoryRecord.getInstance();

    /**
     * Five minutes, 5 * 60 * 1000 = 300000 ms, used both as the timer period and as the age at
     * which a pending snapshot request is dropped.
     */
    private static final long REFRESH_PERIOD = 5 * 60 * 1000L; // in milliseconds

    /**
     * Rebuilds the subscriptions every REFRESH_PERIOD even when no agent changes; 300000 fits in
     * an int, so the cast keeps the value.
     */
    private final Timer timer = Threads.createTimer((int) REFRESH_PERIOD, e -> resubscribeNow());

    private final QDCentralAgent qdAgent;
    private final Map<String, VolumesPerPrice> data = new HashMap<>();
    /**
     * The symbol set from the previous resubscribe, compared with the new one to find symbols that
     * need a fresh snapshot.
     */
    private Set<String> subscription = new HashSet<>();
    /**
     * Pending snapshot requests, mapping each symbol to the time it was requested; an entry leaves
     * when its snapshot arrives or once it is older than REFRESH_PERIOD.
     */
    private final Map<String, Long> snapshotRequests = new HashMap<>();

    public VPPCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);
        qdAgent.setHistoryListener(this);
        timer.start();
    }

    @Override
    public void resubscribeNow() {
        Set<String> newSubscription = new HashSet<>();
        for (VPPAgent agent : agents)
            newSubscription.addAll(agent.getSubscription());

        long time = TradingTime.getMillis();

        // Only symbols absent from the previous round get a request; a symbol that stays
        // subscribed keeps its data and is updated through trade history.
        for (String symbol : newSubscription)
            if (!subscription.contains(symbol))
                snapshotRequests.put(symbol, time);

        // Example: a request made at time T is removed by the first resubscribe later than T +
        // 300000, because then T < time - 300000.
        for (Iterator<Long> it = snapshotRequests.values().iterator(); it.hasNext();)
            if (it.next() < time - REFRESH_PERIOD)
                it.remove();

        // The ticker subscription covers only pending snapshots, so after a snapshot arrives and
        // its entry is removed, the next resubscribe drops that symbol from it.
        qdAgent.setTickerSubscription(VOLUME_PER_PRICE_RECORD, snapshotRequests.keySet());

        // TODO could remove not only unused, but too much old data as well
        data.keySet().retainAll(newSubscription);

        RecordBuffer updatesSubscription = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);

        // Each symbol that has a snapshot follows trade history from its last update time, so only
        // trades from that moment on are requested.
        for (Map.Entry<String, VolumesPerPrice> e : data.entrySet())
            TRADE_HISTORY_RECORD.subscribe(updatesSubscription, e.getKey(), e.getValue().getLastUpdateTime());

        qdAgent.setHistorySubscription(updatesSubscription);
        // The buffer has been handed to the agent and is not used again after release.
        updatesSubscription.release();

        subscription = newSubscription;
    }

    @Override
    public void historyDataAvailable(RecordProvider provider) {
        final Set<String> updated = new HashSet<>();

        new RecordVisitor() {
            @Override
            public void visitTradeHistoryRecord(TradeHistoryRecord rec, RecordCursor cur) {
                String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);
                VolumesPerPrice vpp = data.get(symbol);
                // A trade for a symbol with no stored snapshot is ignored, and only symbols that
                // had a trade applied are reported to agents.
                if (vpp == null)
                    return;
                vpp.addTrade(rec.getTime(cur), rec.getPrice(cur), (int) rec.getSize(cur), symbol);
                updated.add(symbol);
            }
        }.processData(provider);

        // Agents are notified once per batch, even when updated is empty.
        notifyAgents(updated);
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        final Set<String> updated = new HashSet<>();

        new RecordVisitor() {
            @Override
            public void visitVolumePerPriceRecord(VolumePerPriceRecord rec, RecordCursor cur) {
                String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);
                VolumesPerPrice vpp = (VolumesPerPrice) rec.getVPP(cur);
                // The arriving snapshot ends its pending request and replaces any earlier data;
                // resubscribeLater then switches the symbol to trade-history updates from the
                // snapshot's last update time.
                snapshotRequests.remove(symbol);
                data.put(symbol, vpp);
                resubscribeLater();
                updated.add(symbol);
            }
        }.processData(provider);

        notifyAgents(updated);
    }

    @Override
    public VolumesPerPrice get(String symbol) {
        return data.get(symbol);
    }
    
    private void notifyAgents(Set<String> updated) {
        for (VPPAgent agent : agents)
            agent.processChanges(updated);
    }
}
