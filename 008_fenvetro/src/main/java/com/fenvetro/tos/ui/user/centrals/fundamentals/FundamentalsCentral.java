/*
 * Collects fundamentals info and history for the symbols its agents ask for and passes them on to
 * those agents. resubscribeNow takes the union of the symbols of the non-secondary agents. Only
 * when that set changes does it update the ticker and history subscriptions and trim both caches.
 * Ticker deliveries are decoded in a deferred task through Threads.invokeLater, while history
 * deliveries are decoded at once. Both are merged into the caches and then sent to each agent for
 * its own symbols. A newly attached agent gets the cached data replayed in
 * processAgentSubscription.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.data.fundamentals.FundamentalsHistoryCache;
import com.fenvetro.tos.data.fundamentals.IFundamentalHistoryData;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.FundamentalInfoRecord;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.HistoryDataListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class FundamentalsCentral extends BaseCentral<FundamentalsAgent> implements HistoryDataListener, TickerDataListener {
    /**
     * Passed to BaseCentral and read back by lookup through the ContextDescriptor.
     */
    public static final PropertyKey<FundamentalsCentral> KEY = new PropertyKey<>(FundamentalsCentral.class, false);
    /**
     * The most recently scheduled ticker task. An older task that runs after a newer one was
     * assigned sees it is no longer this value and skips decoding.
     */
    private FundamentalsCurrentInfoRetriever lastCurrentInfoRetriever;
    /**
     * Reused for every history delivery. The cache it returns is cleared on its next call, so
     * updateHistoryData consumes it right away.
     */
    private final FundamentalsHistoryDataRetriever historyDataRetriever = new FundamentalsHistoryDataRetriever();
    @NonNls
    private static final Logging log = Logging.getLogging(FundamentalsCentral.class);
    private final QDCentralAgent qdAgent;

    /**
     * Latest info per symbol. Entries are overwritten by newer deliveries and dropped when the
     * symbol leaves the subscription.
     */
    private final Map<String, FundamentalInfoData> currentInfoCache = new HashMap<>();
    private final FundamentalsHistoryCache historyDataCache = new FundamentalsHistoryCache();
    /**
     * The set last sent to QD. It is replaced rather than mutated, so the equality check in
     * resubscribeNow compares against the previous subscription.
     */
    private Set<String> subscribedSymbols = new HashSet<>();

    private static final FundamentalInfoRecord FUNDAMENTAL_INFO_RECORD = FundamentalInfoRecord.getInstance();
    private static final FundamentalHistoryRecord FUNDAMENTAL_HISTORY_RECORD = FundamentalHistoryRecord.getInstance();

    public FundamentalsCentral(ContextDescriptor cd) {
        super(cd, KEY);
        // The QD agent calls tickerDataAvailable and historyDataAvailable on this instance.
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);
        qdAgent.setHistoryListener(this);
    }

    public static FundamentalsCentral lookup(ContextDescriptor cd) {
        if (cd == null)
            return null;
        // A null descriptor gives null; otherwise the result is whatever central is stored under
        // KEY.
        return FundamentalsCentral.KEY.getValue(cd);
    }

    @Override
    public void resubscribeNow() {
        Set<String> newSubscription = new HashSet<>();
        // Secondary agents add nothing. For example, primary A {IBM, MSFT} and secondary B {AAPL}
        // give {IBM, MSFT}, so AAPL gets data only if some primary agent also asks for it.
        agents.forEach(agent -> newSubscription.addAll(!agent.isSecondary() ? agent.getSubscriptionSymbols() : Collections.emptySet()));
        if (!subscribedSymbols.equals(newSubscription)) {
            subscribedSymbols = newSubscription;
            qdAgent.setTickerSubscription(FUNDAMENTAL_INFO_RECORD, subscribedSymbols);
            // The history subscription is rebuilt from the whole symbol set each time, not from
            // the difference.
            resubscribeHistoryRecord();
            // drop cached data of symbols that are no longer subscribed
            currentInfoCache.keySet().retainAll(subscribedSymbols);
            historyDataCache.keySet().retainAll(subscribedSymbols);
        }
    }

    private void resubscribeHistoryRecord() {
        // Gets one pooled buffer, fills it with one history subscription entry per symbol, hands
        // it to the QD agent and then releases it.
        RecordBuffer subscriptionBuffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        for (String symbol : subscribedSymbols) {
            FUNDAMENTAL_HISTORY_RECORD.subscribe(subscriptionBuffer, symbol);
        }
        qdAgent.setHistorySubscription(subscriptionBuffer);
        subscriptionBuffer.release();
    }

    @Override
    public void historyDataAvailable(RecordProvider provider) {
        log.info("History data received");
        // Decoded on the calling thread, unlike ticker data, which is deferred.
        updateHistoryData(historyDataRetriever.retrieveHistoryData(provider));
    }

    @Override
    public void tickerDataAvailable(com.fenvetro.qd.DataProvider provider) {
        log.info("Ticker data received");
        // The provider is captured by the task, and the field is set before scheduling so this
        // task counts as the latest.
        lastCurrentInfoRetriever = new FundamentalsCurrentInfoRetriever() {
            @Override
            public void run() {
                // only the most recently scheduled retriever processes data
                if (this == lastCurrentInfoRetriever) {
                    updateCurrentInfoData(retrieveInfoData(provider));
                }
            }
        };
        Threads.invokeLater(lastCurrentInfoRetriever);
    }

    /**
     * putAll overwrites cached entries for the updated symbols. Every agent, secondary ones
     * included, is notified only for symbols that are both in its subscription and in this update.
     */
    public void updateCurrentInfoData(Map<String, FundamentalInfoData> updatedMap) {
        currentInfoCache.putAll(updatedMap);
        for (FundamentalsAgent agent : agents) {
            for (String symbol : agent.getSubscriptionSymbols()) {
                FundamentalInfoData updatedValue = updatedMap.get(symbol);
                if (updatedValue != null) {
                    agent.notifyFundamentalsCurrentInfoListener(symbol, updatedValue);
                }
            }
        }
    }

    public void updateHistoryData(FundamentalsHistoryCache updatedMap) {
        historyDataCache.putAllSymbolsData(updatedMap);
        // Agents get only the symbols in this update, not the whole cache.
        agents.forEach(agent -> notifyAgentsHistoryListeners(agent, updatedMap));
    }

    /**
     * Replays the cached current info and all cached history for the agent's symbols, then
     * schedules a resubscription. Symbols not yet subscribed get their data later through the
     * normal update path.
     */
    public void processAgentSubscription(FundamentalsAgent agent) {
        for (String symbol : agent.getSubscriptionSymbols()) {
            FundamentalInfoData currentInfo = currentInfoCache.get(symbol);
            if (currentInfo != null) {
                agent.notifyFundamentalsCurrentInfoListener(symbol, currentInfo);
            }
        }
        notifyAgentsHistoryListeners(agent, historyDataCache);
        resubscribeLater();
    }

    /**
     * The cache maps each symbol to an inner map. Every value of that inner map is sent, and
     * symbols with no entry are skipped.
     */
    private static void notifyAgentsHistoryListeners(FundamentalsAgent agent, FundamentalsHistoryCache cache) {
        for (String symbol : agent.getSubscriptionSymbols()) {
            Map<String, IFundamentalHistoryData> historySymbolMap = cache.get(symbol);
            if (historySymbolMap != null) {
                // dispatch all available data
                historySymbolMap.values()
                        .forEach(v -> agent.notifyFundamentalsHistoryListener(symbol, v));
            }
        }
    }
}
