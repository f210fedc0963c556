/*
 * Shares earnings release and trade history data among all earnings agents of a context. The data
 * is held as one EarningsCentralData per releases symbol. Two QD agents carry the releases and
 * trade subscriptions. A resubscription rebuilds the symbol sets from the agents, drops data for
 * symbols no longer wanted, and sends new subscription buffers. Each history callback decodes the
 * records and merges them into the per-symbol data. It then notifies each agent whose releases or
 * trade symbol was in the update.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.qdext.records.EarningsReleasesHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsTradeHistoryRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class EarningsCentral extends BaseCentral<EarningsAgent> {
    static final PropertyKey<EarningsCentral> KEY = new PropertyKey<>(EarningsCentral.class, false);

    static final CandlePeriod CANDLE_PERIOD_30M = CandlePeriod.valueOf(30, CandleType.MINUTE);
    static final CandlePeriod CANDLE_PERIOD_DAY = CandlePeriod.DAY;

    static final CandlePeriod FIT_ALL_CANDLE_PERIOD = CANDLE_PERIOD_DAY;
    static final CandlePeriod ZOOM_CANDLE_PERIOD = CANDLE_PERIOD_30M;
    static final CandlePeriod COMPARE_CANDLE_PERIOD = CANDLE_PERIOD_30M;

    private static final EarningsTradeHistoryRecord TRADE_HISTORY_RECORD = EarningsTradeHistoryRecord.getInstance();
    private static final EarningsReleasesHistoryRecord RELEASES_HISTORY_RECORD = EarningsReleasesHistoryRecord
        .getInstance();

    private final @NonNls Logging log = Logging.getLogging(getClass());

    private final QDCentralAgent releasesQdAgent;
    private final QDCentralAgent tradeQdAgent;

    private final Set<String> releasesSubscription = new HashSet<>();
    private final Set<CandleSymbol> tradeSubscription = new HashSet<>();
    /**
     * Keyed by releases symbol. Trade data is filed under the candle's base symbol so it lands in
     * the same entry.
     */
    private final Map<String, EarningsCentralData> allEarningsData = new HashMap<>();

    public EarningsCentral(ContextDescriptor cd) {
        super(cd, KEY);
        releasesQdAgent = new QDCentralAgent(cd);
        releasesQdAgent.setHistoryListener(this::releasesHistoryDataAvailable);
        tradeQdAgent = new QDCentralAgent(cd);
        tradeQdAgent.setHistoryListener(this::tradeHistoryDataAvailable);
    }

    @Override
    protected void resubscribeNow() {
        log.debug("Resubscription");
        refreshSubscription();
        doSubscribe();
    }

    private void refreshSubscription() {
        // Both sets are rebuilt from scratch, so symbols that no agent asks for anymore disappear.
        releasesSubscription.clear();
        tradeSubscription.clear();
        agents.forEach(agent -> {
            agent.getReleasesSubscription().ifPresent(releasesSubscription::add);
            agent.getTradeSubscription().ifPresent(tradeSubscription::add);
        });
        // Cached data for symbols outside the new releases subscription is discarded.
        allEarningsData.keySet().retainAll(releasesSubscription);
    }

    private void doSubscribe() {
        // Each subscription gets a fresh buffer. It is filled, handed to its QD agent and then
        // released, and it is not used again.
        RecordBuffer releasesBuffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        releasesSubscription.forEach(symbol -> RELEASES_HISTORY_RECORD.subscribe(releasesBuffer, symbol));
        releasesQdAgent.setHistorySubscription(releasesBuffer);
        releasesBuffer.release();

        RecordBuffer tradeHistoryBuffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        tradeSubscription.forEach(candleSymbol -> 
            TRADE_HISTORY_RECORD.subscribe(tradeHistoryBuffer, candleSymbol.toString()));
        tradeQdAgent.setHistorySubscription(tradeHistoryBuffer);
        tradeHistoryBuffer.release();
    }

    private void releasesHistoryDataAvailable(DataProvider provider) {
        log.debug("Releases history data received");
        EarningsRecordDecoder earningsRecordDecoder = new EarningsRecordDecoder();
        earningsRecordDecoder.processData(provider);
        Map<String, List<EarningsEstimateData>> update = earningsRecordDecoder.getEstimateData();
        // This must run before updateReleasesData, because it compares incoming release times
        // against the dates stored before the merge. A symbol is flagged when any incoming time
        // differs from the stored date of its quarter. A quarter with no stored date yields null
        // and so always counts as changed. Reading the dates also creates an empty entry for a new
        // symbol.
        Set<String> symbolsWithUpdatedQuarters = update.entrySet().stream()
            .filter(entry -> entry.getValue().stream().anyMatch(data -> !Objects
                .equals(data.getReleaseTime(), getOrCreateEarningsData(entry.getKey()).getEarningDate(data.getQuarter()))))
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());
        // The result of recalculateAvailableQuarters is not used here; the quarter-change flag
        // comes from the comparison above.
        updateReleasesData(update);
        processAgents(update.keySet(), Collections.emptySet(), symbolsWithUpdatedQuarters);
    }

    private void tradeHistoryDataAvailable(DataProvider provider) {
        log.debug("Trade history data received");
        EarningsRecordDecoder earningsRecordDecoder = new EarningsRecordDecoder();
        earningsRecordDecoder.processData(provider);
        
        Set<CandleSymbol> updatedSymbols = updateTradeData(earningsRecordDecoder.getMarketData());
        // Trade updates never report changed quarters.
        processAgents(Collections.emptySet(), updatedSymbols, Collections.emptySet());
    }

    private void updateReleasesData(Map<String, List<EarningsEstimateData>> update) {
        update.forEach((symbol, list) -> {
            EarningsCentralData data = getOrCreateEarningsData(symbol);
            list.forEach(data::addEstimateData);
            data.recalculateAvailableQuarters();
        });
    }

    private Set<CandleSymbol> updateTradeData(Map<CandleSymbol, List<EarningsMarketData>> update) {
        update.forEach((candleSymbol, list) -> {
            // Data is filed under the base symbol, which drops the period. Day and 30-minute
            // candles for one symbol therefore share one entry.
            EarningsCentralData earningsData = getOrCreateEarningsData(candleSymbol.getBaseSymbol());
            list.forEach(earningsData::addTradeData);
        });
        return update.keySet();
    }

    private EarningsCentralData getOrCreateEarningsData(String symbol) {
        return allEarningsData
            .computeIfAbsent(symbol, s -> new EarningsCentralData());
    }

    private void processAgents(Set<String> releasesSymbolsUpdated, Set<CandleSymbol> tradeSymbolsUpdated, Set<String> symbolsWithUpdatedQuarters) {
        // If only symbolsWithUpdatedQuarters is non-empty, no agent is notified.
        if (releasesSymbolsUpdated.isEmpty() && tradeSymbolsUpdated.isEmpty()) {
            return;
        }
        agents.forEach(agent -> processAgent(agent, releasesSymbolsUpdated, tradeSymbolsUpdated, symbolsWithUpdatedQuarters));
    }

    private void processAgent(EarningsAgent agent, Set<String> releasesSymbolsUpdated, Set<CandleSymbol> tradeSymbolsUpdated, Set<String> symbolsWithUpdatedQuarters) {
        log.debug("Processing agent: " + agent);
        String releasesSymbol = agent.getReleasesSubscription().orElse(null);
        CandleSymbol tradeSymbol = agent.getTradeSubscription().orElse(null);
        if (releasesSymbolsUpdated.contains(releasesSymbol) || tradeSymbolsUpdated.contains(tradeSymbol)) {
            // The data is looked up by releases symbol even when only the trade symbol matched.
            EarningsCentralData earningsData = getOrCreateEarningsData(releasesSymbol);
            // Only release updates can set this flag, because tradeHistoryDataAvailable always
            // passes an empty set.
            boolean quartersUpdated = symbolsWithUpdatedQuarters.contains(releasesSymbol);
            agent.onDataUpdated(earningsData, quartersUpdated);
        }
    }

    void onAgentSymbolUpdated(EarningsAgent agent) {
        log.debug("Agent symbol updated: " + agent);
        // The agent receives the data right away. It is created empty if nothing has arrived for
        // the symbol yet, and a blank symbol maps to the null key. Resubscription is scheduled
        // only for a symbol not yet subscribed. A symbol that was dropped stays subscribed until
        // the next resubscription.
        EarningsCentralData earningsData = getOrCreateEarningsData(agent.getReleasesSubscription().orElse(null));
        agent.setInitialData(earningsData);
        if (somethingNewInSubscription(agent)) {
            resubscribeLater();
        }
    }

    private boolean somethingNewInSubscription(EarningsAgent agent) {
        String releasesSymbol = agent.getReleasesSubscription().orElse(null);
        if (releasesSymbol != null && !releasesSubscription.contains(releasesSymbol)) {
            return true;
        }
        CandleSymbol tradeSymbol = agent.getTradeSubscription().orElse(null);
        return tradeSymbol != null && !tradeSubscription.contains(tradeSymbol);
    }
}
