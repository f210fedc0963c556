/*
 * Subscribes to history data for the products agents request: time-and-sale records for each open
 * option of the product and one-minute candles of the product's own instrument. It turns new
 * option trades into rows grouped by underlying symbol. historyDataAvailable collects trades and
 * candle open prices and recomputes cached rows from the earliest changed minute. It then hands
 * the new rows to OptionsTimeSalesDataCalculator, whose callback queues the result maps; each map
 * is drained in a later event, cached and forwarded to agents. resubscribeNow prunes the cache and
 * picks a start time for each symbol. A timer fires shortly before the next start time, or retries
 * while option lists are not loaded yet.
 */
package com.fenvetro.tos.ui.user.acttrader.ots;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.VolatilityParametersImpl;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.TimeAndSaleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.qd.HistoryDataListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.util.Timing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

/**
 * Central that holds Options Time&Sales history data of regular or composite products
 */
public class OptionsTSHistoryCentral extends BaseCentral<OptionsTSHistoryAgent> implements HistoryDataListener, ActionListener {
    private static final Logging log = Logging.getLogging(OptionsTSHistoryCentral.class);

    /**
     * Margin in milliseconds by which the timer fires before the next subscription start; three
     * times this (15 s) is the retry delay when options are not yet known.
     */
    private static final int TIME_OUT = 5 * 1000; // 5 sec
    /**
     * When today's start is less than this (10 s) ahead, the subscription already starts from
     * today and the old data for that symbol is dropped.
     */
    private static final int CHECK_TIME_OUT = 2 * TIME_OUT; // 10 sec
    public static final PropertyKey<OptionsTSHistoryCentral> KEY = new PropertyKey<>(OptionsTSHistoryCentral.class, false);
    private final static TimeAndSaleRecord TIME_AND_SALE_RECORD = TimeAndSaleRecord.getInstance();
    /**
     * Minute candles of the underlying supply the open prices kept in cachedUnderlyingPrice.
     */
    private final static TradeHistoryRecord MINUTE_CANDLE_RECORD = Constants.MIN1_RECORD;
    private final static String SPREAD_NAME = LocalizerHook.getString_u("clientbase.ots.OptionsTSHistoryCentral.SpreadName", "Spread");
    private final static String STRADDLE_SPREAD_NAME = LocalizerHook.getString_u("clientbase.ots.OptionsTSHistoryCentral.StraddleSpreadName", "Straddle");
    private final static String BUY_WRITE_SPREAD_NAME = LocalizerHook.getString_u("clientbase.ots.OptionsTSHistoryCentral.BuyWriteSpreadName", "BuyWrite");
    private final static String COMBO_SPREAD_NAME = LocalizerHook.getString_u("clientbase.ots.OptionsTSHistoryCentral.ComboSpreadName", "Combo");

    private final QDCentralAgent qdAgent = new QDCentralAgent(cd);
    private final InstrumentAgent iAgent = new InstrumentAgent(cd);
    private final FullQuoteAgent fqAgent = new FullQuoteAgent(cd);
    private final OptionsTSHistoryCache cache = new OptionsTSHistoryCache();
    // underlying symbol -> <minute bar time in milliseconds -> open price of that minute bar>
    private final Map<String, TreeMap<Long, Double>> cachedUnderlyingPrice = new HashMap<>();
    /**
     * Result maps from the calculator callback that wait for delivery; a drain is scheduled
     * whenever this is non-empty.
     */
    private final Queue<Map<String, List<OptionsTSHistoryData>>> calculatedDataQueue = new ArrayDeque<>();
    private final GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
    /**
     * Fires actionPerformed, either shortly before the next start time or as the 15 s retry.
     */
    private Timer timer;
    /**
     * Bit in time-and-sale flags marking a trade as a spread leg, e.g. flags 0x10 gives spread =
     * true.
     */
    private static final int SPREAD_LEG = 16;

    private final ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator;

    public OptionsTSHistoryCentral(ContextDescriptor cd) {
        super(cd, KEY);
        this.complexCoercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        // Registers this central so that historyDataAvailable receives the subscribed history
        // records.
        qdAgent.setHistoryListener(this);
    }

    /**
     * Returns cached rows for a key of the form putInCache uses, which is the underlying symbol
     * the rows were grouped under.
     */
    public List<OptionsTSHistoryData> getCurrentData(String symbol) {
        return cache.getCurrentData(symbol);
    }

    @Override
    public void historyDataAvailable(RecordProvider provider) {
        Map<String, List<OptionsTSHistoryData>> dataMap = new HashMap<>();
        // find approximate moments of time, when minute quote changes and datasets should be recalculated
        Map<String, Long> datesToRecalculate = new HashMap<>();
        // The visitor is called for each record in the provider; trades fill dataMap, and candles
        // fill cachedUnderlyingPrice and datesToRecalculate.
        new RecordVisitor() {
            @Override
            public void visitTimeAndSaleRecord(TimeAndSaleRecord rec, RecordCursor cur) {
                // Only events with both low flag bits clear become rows; other events are ignored.
                if (!isNewEvent(rec, cur))
                    return;
                String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);

                Instrument instrument = iAgent.getInstrument(symbol);
                // When the instrument is not loaded yet, the option root stands in as the grouping
                // key so the trade is still kept.
                String underlyingSymbol = instrument != null ? instrument.getUnderlyingSymbol() : SymbolUtil.getOptionRoot(symbol);

                if (SymbolUtil.isOptionSymbol(symbol)) {
                    List<OptionsTSHistoryData> entities = dataMap.get(underlyingSymbol);
                    if (entities == null)
                        dataMap.put(underlyingSymbol, entities = new ArrayList<>());

                    OptionsTSHistoryData entity = new OptionsTSHistoryData();
                    entity.setSymbol(symbol);
                    entity.setTime(rec.getTime(cur));
                    entity.setSequence(rec.getSequence(cur));
                    entity.setPrice(rec.getPrice(cur));
                    entity.setQty((int) rec.getSize(cur));
                    entity.setExch(rec.getExchange(cur));
                    entity.setBid(rec.getBidPrice(cur));
                    entity.setAsk(rec.getAskPrice(cur));
                    entity.setInstrument(instrument);
                    // Spread legs are flagged here and get a label below; non-spread trades get an
                    // empty name.
                    entity.setSpread((rec.getFlags(cur) & SPREAD_LEG) != 0);
                    // Futures options always get the generic spread label, while other options
                    // decode the exchange sale condition.
                    if (SymbolUtil.isFuturesOptionSymbol(symbol)) {
                        entity.setSpreadName(entity.isSpread() ? SPREAD_NAME : "");
                    } else {
                        entity.setSpreadName(entity.isSpread() ? decodeOptionSpreadType(rec.getExchangeSaleConditions(cur)) : "");
                    }
                    entities.add(entity);


                } else {
                    log.warn("Unexpected symbol or record subscriptions: " + rec.toString() + " " + DataRecordHelper.getRegionalSymbol(rec, cur));
                }

            }

            @Override
            public void visitTradeHistoryRecord(TradeHistoryRecord rec, RecordCursor cur) {
                String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);
                // One open price per candle time; a repeated candle for the same minute overwrites
                // the earlier value.
                cachedUnderlyingPrice.computeIfAbsent(symbol, k -> new TreeMap<>())
                        .put(rec.getTime(cur), rec.getOpen(cur));

                // Keeps the earliest candle time per underlying, e.g. candles at 10:01 then 09:59
                // leave 09:59, so recalculation covers every affected trade.
                Long date = datesToRecalculate.get(symbol);
                if (date == null || date > rec.getTime(cur))
                    datesToRecalculate.put(symbol, rec.getTime(cur));
            }

            private boolean isNewEvent(TimeAndSaleRecord record, RecordCursor cur) {
                // new events have neither of the two lowest flag bits set
                return (record.getFlags(cur) & 3) == 0;
            }

            // The trimmed condition is matched against fixed code sets; an unknown code gives an
            // empty name, so the row is still a spread but has no label.
            private String decodeOptionSpreadType(@NonNls String exchangeCondition) {
                if (exchangeCondition == null || exchangeCondition.isEmpty()) {
                    return "";
                }
                exchangeCondition = exchangeCondition.trim();
                if ("L".equals(exchangeCondition) ||
                        "SPRD".equals(exchangeCondition) ||
                        "f".equals(exchangeCondition) ||
                        "g".equals(exchangeCondition) ||
                        "h".equals(exchangeCondition) ||
                        "i".equals(exchangeCondition) ||
                        "j".equals(exchangeCondition) ||
                        "l".equals(exchangeCondition) ||
                        "m".equals(exchangeCondition) ||
                        "t".equals(exchangeCondition)
                ) {
                    return SPREAD_NAME;
                }
                if ("M".equals(exchangeCondition) || "STDL".equals(exchangeCondition)) {
                    return STRADDLE_SPREAD_NAME;
                }
                if ("P".equals(exchangeCondition) || "BWRT".equals(exchangeCondition)) {
                    return BUY_WRITE_SPREAD_NAME;
                }
                if ("Q".equals(exchangeCondition) || "CMBO".equals(exchangeCondition)) {
                    return COMBO_SPREAD_NAME;
                }
                return "";
            }
        }.processData(provider);
        // Recalculation and the calculator run only when the batch has new option trades; a
        // candle-only batch just updates cachedUnderlyingPrice.
        if (!dataMap.isEmpty()) {
            recalculateData(datesToRecalculate);

            // The calculator gets its own snapshot of the candle maps, so later candle updates do
            // not change the prices it is working with.
            Map<String, TreeMap<Long, Double>> cachedUnderlyingPriceCopy = getCachedUnderlyingPriceCopy();
            Map<String, Double> dividendsMap = getDividendsMap(dataMap.keySet());

            OptionsTimeSalesDataCalculator paramsCalculator = new OptionsTimeSalesDataCalculator(gp, complexCoercedStrikeCalculator);
            // Results come back through processCalculatedData, which queues them for delivery.
            paramsCalculator.calculatePriceIVDelta(dataMap, this::processCalculatedData, cachedUnderlyingPriceCopy, dividendsMap);
        }
    }

    private Map<String, Double> getDividendsMap(Collection<String> underlyingSymbols){
        Map<String, Double> dividendsMap = new HashMap<>();
        // computeIfAbsent stores nothing when getDividends returns null, so underlyings without a
        // full quote are missing from the map.
        underlyingSymbols.forEach(symbol -> dividendsMap.computeIfAbsent(symbol, this::getDividends));
        return dividendsMap;
    }

    private Double getDividends(String underlyingSymbol){
        FullQuote fullQuote = fqAgent.getFullQuote(underlyingSymbol);
        if (fullQuote != null)
            return fullQuote.getDividends();
        return null;
    }

    /**
     * A drain is scheduled only when the queue was empty, so at most one drain is pending and maps
     * are delivered in the order they were added.
     */
    private void processCalculatedData(Map<String, List<OptionsTSHistoryData>> dataMap) {

        boolean isQueueInitiallyEmpty = calculatedDataQueue.isEmpty();
        calculatedDataQueue.add(dataMap);
        if (isQueueInitiallyEmpty){
            Threads.invokeLater(this::processCalculatedDataQueue);
        }
    }

    /**
     * Handles one map per event and reschedules itself while more remain, so several batches do
     * not all run inside one event.
     */
    private void processCalculatedDataQueue(){
        Map<String, List<OptionsTSHistoryData>> dataMap = calculatedDataQueue.poll();
        if (dataMap != null) {
            putInCache(dataMap);
            notifyAgents(dataMap);
        } else {
            log.error("dataMap is null on calculatedDataQueue.poll()");
        }
        if (!calculatedDataQueue.isEmpty()){
            Threads.invokeLater(this::processCalculatedDataQueue);
        }
    }

    /**
     * Agents subscribed to a product receive the data keyed by the symbol of its active instrument.
     */
    private void notifyAgents(Map<String, List<OptionsTSHistoryData>> dataMap) {
        for (OptionsTSHistoryAgent agent : agents ){
            if (agent.getSubscription() != null) {
                Instrument instrument = getInstrument(agent.getSubscription());
                if (instrument == null)
                    continue;
                List<OptionsTSHistoryData> dataList = dataMap.get(instrument.getSymbol());
                if (dataList != null)
                    agent.fireDataUpdated(dataList);
            }
        }
    }

    private void putInCache(Map<String, List<OptionsTSHistoryData>> dataMap) {
        for (Map.Entry<String, List<OptionsTSHistoryData>> entry : dataMap.entrySet())
            cache.add(entry.getKey(), entry.getValue());
    }

    private void recalculateData(Map<String, Long> data) {
        for (Map.Entry<String, Long> entry : data.entrySet()) {
            // Only underlyings that already have cached rows can be recomputed; new rows in this
            // batch go through the calculator instead.
            SortedMap<Long, List<OptionsTSHistoryData>> cachedData = cache.getCachedData(entry.getKey());
            if (cachedData == null || cachedData.isEmpty())
                continue;
            //calculate IV, Price, Delta from moment of data modification
            calculatePriceIV(entry.getKey(), cachedData.tailMap(entry.getValue()));
        }
    }

    private Map<String, TreeMap<Long, Double>> getCachedUnderlyingPriceCopy() {
        Map<String, TreeMap<Long, Double>> cachedUnderlyingPriceCopy = new HashMap<>();
        for (Map.Entry<String, TreeMap<Long, Double>> entry : cachedUnderlyingPrice.entrySet())
            cachedUnderlyingPriceCopy.put(entry.getKey(), new TreeMap<>(entry.getValue()));

        return cachedUnderlyingPriceCopy;
    }

    // calculate IV, Price, Delta for timeSaleRecord
    private void calculatePriceIV(String symbol, SortedMap<Long, List<OptionsTSHistoryData>> oData) {
        if (oData.isEmpty())
            return;
        // get underlying price on each market quote
        SortedMap<Long, Double> prices = cachedUnderlyingPrice.get(symbol);
        // Candles after the last trade cannot be used, so the map is cut at lastKey + 1 to include
        // a candle at exactly that time.
        SortedMap<Long, Double> subPrices = prices != null && !prices.isEmpty() ? prices.headMap(oData.lastKey() + 1) : null;

        FullQuote fq = fqAgent.getFullQuote(symbol);
        Instrument underlyingInstrument = fq == null ? null : fq.getInstrument();

        for (Map.Entry<Long, List<OptionsTSHistoryData>> values : oData.entrySet()) {
            for (OptionsTSHistoryData data : values.getValue()) {
                Instrument instrument = iAgent.getInstrument(data.getSymbol());
                if (instrument == null)
                    continue;
                Double price = null;
                if (subPrices != null) {
                    // Example: with candles at 100 and 160 and a trade at 130, headMap(131) ends
                    // at 100, so that open is used. The search window then starts at 100 for later
                    // trades.
                    SortedMap<Long, Double> subMap = subPrices.headMap(values.getKey() + 1);
                    if (!subMap.isEmpty()) {
                        price = subPrices.get(subMap.lastKey());
                        subPrices = subPrices.tailMap(subMap.lastKey());
                    }
                }
                if (price == null) {
                    // When no candle is found and there is no underlying instrument either, the
                    // row keeps its previous underlying price.
                    if (underlyingInstrument != null) // historical data may not have price data, then use yesterday price
                        data.setUnderlyingPrice(underlyingInstrument.getYesterdayPrice());
                } else
                    data.setUnderlyingPrice(price);
                // IV and delta are computed only when the underlying has a full quote, because its
                // dividends and instrument come from it.
                if (fq != null) {
                    VolatilityParametersImpl volatilityParameters = gp.getVolatilityParameters();
                    //Fixing risk free value for all calculations
                    double fixedInterestRate = GlobalParameters.fixValue(gp.getInterestRate());
                    OptionsTimeSalesDataCalculator.calculateIV(data, fq.getDividends(), instrument, volatilityParameters, complexCoercedStrikeCalculator, fixedInterestRate);
                }
            }
        }
    }

    @Override
    protected void resubscribeNow() {
        if (timer != null)
            timer.stop();
        // removes unnecessary data from cache
        Set<String> newSubscription = getNewSubscription();
        Set<String> cachedSymbols = cache.getSymbolSet();
        for (String symbol : cachedSymbols) {
            if (!newSubscription.contains(symbol))
                cache.clearSymbolCache(symbol);
        }
        iAgent.setSubscription(newSubscription);
        prepareAndSetSubscription(newSubscription);
    }

    // 25200000 ms (7 hours) after day start is the start time used for subscriptions
    private void prepareAndSetSubscription(Set<String> subscription) {
        long nextEventTime = Long.MAX_VALUE;
        long curTime = System.currentTimeMillis();
        Map<String, Long> result = new HashMap<>();
        for (String symbol : subscription) {
            int dayId = Timing.CST.getByTime(curTime).day_id;
            if (Timing.CST.getById(dayId).isTrading()) {
                long startTime = Timing.CST.getById(dayId).day_start + 25200000L;
                // Today's start has passed, so today's data is requested, and the timer targets
                // the next trading day's start.
                if (curTime >= startTime) {
                    result.put(symbol, startTime);
                    nextEventTime = Math.min(nextEventTime, Timing.CST.getByTime(findNextDayTH(symbol, curTime)).day_start + 25200000L - TIME_OUT);
                } else if (startTime - curTime < CHECK_TIME_OUT) {
                    result.put(symbol, startTime);
                    nextEventTime = Math.min(nextEventTime, Timing.CST.getByTime(findNextDayTH(symbol, curTime)).day_start + 25200000L - TIME_OUT);
                    cache.clearSymbolCache(symbol);
                    cachedUnderlyingPrice.remove(symbol);
                } else {
                    // Start is further away, so the previous trading day's data is shown until the
                    // timer fires 5 s before today's start.
                    nextEventTime = Math.min(nextEventTime, startTime - TIME_OUT);
                    result.put(symbol, Timing.CST.getByTime(findPreviousDayTH(symbol, curTime)).day_start + 25200000L);
                }
            } else {
                // On a non-trading day, the previous trading day's data is shown and the timer
                // waits for the next trading day.
                nextEventTime = Math.min(nextEventTime, Timing.CST.getByTime(findNextDayTH(symbol, curTime)).day_start + 25200000L - TIME_OUT);
                result.put(symbol, Timing.CST.getByTime(findPreviousDayTH(symbol, curTime)).day_start + 25200000L);
            }
        }
        if (timer == null) {
            // With no symbols, nextEventTime stays at Long.MAX_VALUE and no timer is started.
            if (nextEventTime != Long.MAX_VALUE) {
                timer = Threads.createTimer((int) (nextEventTime - System.currentTimeMillis()), this);
                timer.start();
            }
        } else {
            timer.stop();
            if (nextEventTime != Long.MAX_VALUE) {
                timer.setInitialDelay((int) (nextEventTime - System.currentTimeMillis()));
                timer.start();
            }
        }
        setScheduledSubscription(result);
    }

    private Instrument getActiveInstrument(Instrument product) {
        // for futures we use active ref instrument
        String refSymbol = product.getRefSymbol();
        // Products with a reference symbol resolve to the instrument of that symbol's full quote,
        // or to null while that quote is not available.
        if (refSymbol == null)
            return product;
        // Looks up the reference quote through FullQuoteAgent.getFullQuote with this context.
        FullQuote refQuote = FullQuoteAgent.getFullQuote(cd, refSymbol);
        return refQuote != null ? refQuote.getInstrument() : null;
    }

    /**
     * Returns an empty list when the instrument or its instrument class is not loaded; otherwise
     * returns every option of the class, whatever its status.
     */
    private List<Instrument> getOptions(Instrument instrument) {
        if (instrument == null)
            return Collections.emptyList();
        InstrumentClass ic;
        if ((ic = iAgent.getInstrumentClass(instrument.getSymbol())) == null)
            return Collections.emptyList();
        return ic.getOptions();
    }

    private Instrument getInstrument(String symbol) {
        Instrument instrument = iAgent.getInstrument(symbol);
        // Products resolve to their active instrument and other symbols to their own instrument;
        // the result is null when nothing is loaded.
        return instrument != null && instrument.isProduct() ? getActiveInstrument(instrument) : instrument;
    }

    /**
     * Builds one history subscription. Each symbol gets minute candles of its resolved instrument
     * and time-and-sales for each open option, both from the chosen start time. Full quotes are
     * requested for the symbol and those options.
     */
    private void setScheduledSubscription(Map<String, Long> subscription) {
        RecordBuffer buffer = RecordBuffer.getInstance(RecordMode.HISTORY_SUBSCRIPTION);
        boolean retrySubscription = false;
        List<String> fqSubscription = new ArrayList<>();
        options:
        for (Map.Entry<String, Long> entry : subscription.entrySet()) {
            Instrument instrument = getInstrument(entry.getKey());
            List<Instrument> options = getOptions(instrument);
            // Options are not loaded yet, so this symbol is skipped and the retry timer is armed
            // below.
            if (options == null || options.isEmpty()) {
                retrySubscription = true;
                continue options;
            }
            // Candles are keyed by the resolved instrument's symbol, which is also the key
            // notifyAgents uses to look up rows.
            MINUTE_CANDLE_RECORD.subscribe(buffer, instrument.getSymbol(), entry.getValue());
            fqSubscription.add(entry.getKey());
            for (Instrument option : options) {
                if (option.getStatus() != InstrumentStatus.OPEN)
                    continue;
                fqSubscription.add(option.getSymbol());
                TIME_AND_SALE_RECORD.subscribe(buffer, option.getSymbol(), entry.getValue());
            }
        }
        // subscribe for full quote
        fqAgent.setSubscription(fqSubscription);
        // subscribe QDCentralAgent
        qdAgent.setHistorySubscription(buffer);
        // The buffer is released once handed to qdAgent and must not be used after this.
        buffer.release();
        if (retrySubscription) {
            // Retry every 15 s, with the same initial and repeat delay, until the option lists
            // load and resubscription finds them.
            if (timer == null)
                timer = Threads.createTimer(3 * TIME_OUT, this);
            timer.stop();
            timer.setDelay(3 * TIME_OUT);
            timer.setInitialDelay(3 * TIME_OUT);
            timer.start();
        }
    }

    /**
     * Steps forward from the day after the current day until a trading day is found, then returns
     * that day's regular-hours start for the symbol.
     */
    private static long findNextDayTH(String symbol, long curTime) {
        int dayId = Timing.CST.getByTime(curTime).day_id + 1;
        while (!Timing.CST.getById(dayId).isTrading())
            ++dayId;
        return SymbolTimes.getRTHStartTime(dayId, symbol);
    }

    /**
     * Steps back from the day before the current day until a trading day is found, then returns
     * that day's regular-hours start for the symbol.
     */
    private static long findPreviousDayTH(String symbol, long curTime) {
        int dayId = Timing.CST.getByTime(curTime).day_id - 1;
        while (!Timing.CST.getById(dayId).isTrading())
            --dayId;
        return SymbolTimes.getRTHStartTime(dayId, symbol);
    }

    private Set<String> getNewSubscription() {
        Set<String> result = new HashSet<>();
        for (OptionsTSHistoryAgent agent : agents) {
            String subscription = agent.getSubscription();
            // Blank subscriptions are skipped and the set removes duplicates; stored values are
            // not trimmed.
            if (subscription != null && !subscription.trim().isEmpty())
                result.add(subscription);
        }
        return result;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        resubscribeLater();
    }
}
