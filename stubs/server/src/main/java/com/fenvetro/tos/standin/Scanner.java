/*
 * Part of the trading server stand-in (stubs/server): the scans of the scanner tabs.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.dxfeed.event.market.Quote;
import com.dxfeed.event.market.Summary;
import com.dxfeed.event.option.TheoPrice;
import com.dxfeed.event.market.Trade;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentInterface;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.live.PriceInfoProvider;
import com.fenvetro.tos.math.spreads.QuotesProvider;
import com.fenvetro.tos.math.spreads.SpreadAdjectivesCalculator;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.qdext.scanner.formula.AnyProcessorStorable;
import com.fenvetro.tos.qdext.scanner.formula.Expression;
import com.fenvetro.tos.qdext.scanner.formula.FilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.FormulaModel;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.HistogramBuilder;
import com.fenvetro.tos.qdext.scanner.formula.LimitProcessor;
import com.fenvetro.tos.qdext.scanner.formula.NamespaceProcessor;
import com.fenvetro.tos.qdext.scanner.formula.NoneProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScanElement;
import com.fenvetro.tos.qdext.scanner.formula.ScanElementProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScanElementWithSymbol;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.qdext.scanner.formula.ShowOptionsProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ShowProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ShowStocksProcessor;
import com.fenvetro.tos.qdext.scanner.formula.SortProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptFilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.TosFormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.qdext.symbols.FredSubscriptionSymbol;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.TosSpecialList;
import com.fenvetro.tos.util.WatchListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the scans the client subscribes to as formulas of the {@code Scan} record ({@code WATCH:}
 * and {@code SPREADWATCH:} formulas, as the scanner tabs build them) over the market's instruments,
 * and publishes the symbols that match as the formula's result:
 * <ul>
 * <li>the instruments to scan are the first section's symbols and those of the lists it names by id
 * (a simple list's symbols, the result of a scan's; of the client's own lists the instruments of
 * their type and exchange), all stocks (and funds) when it names none, narrowed to those of each
 * later section that names any, less those of the excluded lists; with {@code SHOW:OPTIONS} (or
 * {@code OPTIONS:}) the options of those, with {@code SHOW:STOCKS_AND_OPTIONS} both; a spread
 * formula scans the spreads of their options (verticals of neighbouring strikes and calendars), as
 * composite symbols;</li>
 * <li>stock and option filters ({@code FILTER:}, {@code NONE:}, {@code ANY:}) are the client's own
 * processors over the instruments' quotes, greeks, terms and companies' figures, and the
 * fundamentals of the research of the data file; a filter with no bounds keeps every instrument;</li>
 * <li>study filters (thinkScript) are calculated by the hosted script calculator for each
 * instrument, on the filter's aggregation period: an instrument matches when the script's value
 * is true (not 0);</li>
 * <li>sort and limit are the client's own processors, but a sort by symbol orders the symbols (the
 * client's compares numbers); the result tells the count before the limit, and the histograms of
 * the formula's expressions over the instruments scanned.</li>
 * </ul>
 * A formula the scanner cannot run gets a result with the error. A list the client subscribes to by
 * its id (a saved scan query, a dynamic watch list) is the scan of the list's formula, published as
 * the list's result; an id of no list the server holds gets an empty result.
 */
public class Scanner {
    private static final Logging log = Logging.getLogging(Scanner.class);
    private static final ScanRecord RECORD = ScanRecord.getInstance();
    /** How long the study filters of a scan may take. */
    static final long STUDY_TIMEOUT_MILLIS = 60_000;

    private final Market market;
    private final StandInData data;
    private final WatchLists watchLists;
    private final ScriptCalculatorHost scripts;
    private final SpreadAdjectivesCalculator adjectives;
    private final QDDistributor distributor;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Scanner");
        t.setDaemon(true);
        return t;
    });

    public Scanner(Market market, StandInData data, WatchLists watchLists, ScriptCalculatorHost scripts,
        QDCollector tickerCollector, MarketDataPublisher marketData)
    {
        this.market = market;
        this.data = data;
        this.watchLists = watchLists;
        this.scripts = scripts;
        this.adjectives = new SpreadAdjectivesCalculator(new MarketQuotes(), CoercedStrikeCalculator.DEFAULT, false);
        this.distributor = tickerCollector.distributorBuilder().build();
        marketData.leave(Scanner::serves);
        distributor.getAddedSubscriptionProvider().setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                String formula = ThinkorswimDataScheme.CODEC.decode(cipher, symbol);
                if (serves(record, formula))
                    executor.execute(() -> publish(formula));
            }
        }));
        // The removals are taken too, so that a scan subscribed again is heard of as added.
        distributor.getRemovedSubscriptionProvider().setSubscriptionListener(p -> p.retrieveSubscription(
            new SubscriptionVisitor() {
                @Override
                public boolean hasCapacity() {
                    return true;
                }

                @Override
                public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                }
            }));
    }

    public void close() {
        executor.shutdownNow();
        distributor.close();
    }

    /**
     * The subscriptions this scanner serves: scan formulas and list ids of the {@code Scan} record.
     */
    static boolean serves(DataRecord record, String symbol) {
        if (record != RECORD || symbol == null || symbol.isEmpty() || FredSubscriptionSymbol.isFredSymbol(symbol))
            return false;
        if (isListId(symbol))
            return true;
        WatchList.Type type = FormulaParser.getWatchListType(symbol);
        return (type == WatchList.Type.COMPLEX_SCAN || type == WatchList.Type.COMPLEX_SPREAD ||
            type == WatchList.Type.SIMPLE) && !Character.isDigit(symbol.charAt(0));
    }

    private static boolean isListId(String symbol) {
        return symbol.chars().allMatch(Character::isDigit);
    }

    private void publish(String formula) {
        WatchListResult result;
        try {
            result = isListId(formula) ? list(Integer.parseInt(formula)) : scan(formula);
        } catch (RuntimeException e) {
            log.error("Cannot scan [" + formula + "]", e);
            boolean list = isListId(formula);
            result = new WatchListResult(list ? Integer.parseInt(formula) : 0, list ? null : formula,
                Collections.emptyList(), Collections.emptyMap(), WatchListResult.TOTAL_UNDEFINED,
                String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        RecordBuffer buffer = new RecordBuffer();
        RECORD.setScan(RECORD.add(buffer, formula), result);
        distributor.process(buffer);
    }

    /**
     * The result of the formula: the symbols that match, in the formula's order, at most its limit.
     */
    public WatchListResult scan(String formula) throws InterruptedException {
        log.info("Scanning [" + formula + "]");
        FormulaModel model = TosFormulaParser.parseFormula(formula);
        boolean spreads = FormulaParser.getWatchListType(formula) == WatchList.Type.COMPLEX_SPREAD;
        List<ScanElement> elements = new ArrayList<>();
        for (String symbol : candidates(model, spreads))
            elements.add(new Element(symbol));
        Map<Expression, Histogram> histograms = new HistogramBuilder().buildHistograms(elements, model.getHistograms());
        int total = WatchListResult.TOTAL_UNDEFINED;
        for (ScanElementProcessor<?> processor : model.getProcessors()) {
            if (processor instanceof LimitProcessor)
                total = elements.size();
            elements = process(processor, elements);
        }
        List<String> symbols = new ArrayList<>();
        for (ScanElement element : elements)
            symbols.add(((Element) element).symbol);
        log.info("Scan found " + symbols);
        return new WatchListResult(0, formula, symbols, histograms, total, null);
    }

    /**
     * The result of the list of the id: the scan of its formula (a simple list's symbols), as the
     * list's own; empty for a list the server does not hold or that is deleted.
     */
    public WatchListResult list(int id) throws InterruptedException {
        WatchList list = watchLists.get(id);
        if (list == null || list.isDeleted())
            return new WatchListResult(id, Collections.emptyList());
        WatchListResult scan = scan(list.getFormula());
        return new WatchListResult(id, null, scan.getSymbols(), scan.getHistograms(), scan.getTotalBeforeLimit(),
            scan.getError());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<ScanElement> process(ScanElementProcessor processor, List<ScanElement> elements)
        throws InterruptedException
    {
        if (processor instanceof ThinkScriptFilterProcessor)
            return studyFilter((ThinkScriptFilterProcessor) processor, elements);
        if (processor instanceof AnyProcessorStorable) {
            Set<ScanElement> any = new LinkedHashSet<>();
            for (ScanElementProcessor p : ((AnyProcessorStorable) processor).getProcessors())
                any.addAll(process(p, elements));
            List<ScanElement> result = new ArrayList<>(elements);
            result.retainAll(any);
            return result;
        }
        if (processor instanceof NoneProcessor && ((NoneProcessor) processor).getCondition() instanceof ThinkScriptFilterProcessor) {
            List<ScanElement> result = new ArrayList<>(elements);
            result.removeAll(studyFilter((ThinkScriptFilterProcessor) ((NoneProcessor) processor).getCondition(), elements));
            return result;
        }
        if (processor instanceof ShowProcessor || processor instanceof ShowStocksProcessor ||
            processor instanceof ShowOptionsProcessor || processor instanceof NamespaceProcessor)
            return elements; // what they show is taken when the instruments are chosen
        if (processor instanceof FilterProcessor && Double.isInfinite(((FilterProcessor) processor).getMinValue()) &&
            Double.isInfinite(((FilterProcessor) processor).getMaxValue()))
            return elements; // a row with no bounds (as the client sends an empty one) only adds its column
        if (processor instanceof SortProcessor &&
            ((SortProcessor) processor).getScannerField() == ScannerField.QUOTE.SYMBOL.getField()) {
            List<ScanElement> result = new ArrayList<>(elements);
            result.sort(Comparator.comparing(e -> ((Element) e).symbol));
            if (!((SortProcessor) processor).isAscendingOrder())
                Collections.reverse(result);
            return result;
        }
        return new ArrayList<>(processor.process(elements));
    }

    /**
     * The elements whose instrument the study's script finds true, calculated on its period.
     */
    private List<ScanElement> studyFilter(ThinkScriptFilterProcessor filter, List<ScanElement> elements)
        throws InterruptedException
    {
        ThinkScriptRequest study = filter.getRequest();
        Map<String, ScanElement> byRequest = new HashMap<>();
        for (ScanElement element : elements)
            byRequest.put(ScriptCalculatorHost.request(((Element) element).symbol, study.getFormula(),
                study.getAggregationPeriod()), element);
        Map<String, Object> values = scripts.evaluate(byRequest.keySet(), STUDY_TIMEOUT_MILLIS);
        List<ScanElement> result = new ArrayList<>();
        for (ScanElement element : elements) {
            Object value = values.get(ScriptCalculatorHost.request(((Element) element).symbol, study.getFormula(),
                study.getAggregationPeriod()));
            if (value instanceof Double && !((Double) value).isNaN() && (Double) value != 0)
                result.add(element);
            else if (value instanceof String)
                throw new IllegalArgumentException((String) value);
        }
        return result;
    }

    /**
     * The symbols the formula scans.
     */
    private List<String> candidates(FormulaModel model, boolean spreads) throws InterruptedException {
        // The first section's (all stocks when it names none), narrowed by each later one that names any.
        Set<String> underlyings = null;
        for (WatchSectionContainer section : model.getWatchSections()) {
            boolean named = !section.getSymbols().isEmpty() || !section.getWatchListIds().isEmpty();
            if (underlyings == null)
                underlyings = named ? symbols(section) : new LinkedHashSet<>(stocks());
            else if (named)
                underlyings.retainAll(symbols(section));
        }
        if (underlyings == null)
            underlyings = new LinkedHashSet<>(stocks());
        for (WatchSectionContainer excluded : model.getExcludedWatchlists())
            underlyings.removeAll(symbols(excluded));
        if (spreads)
            return spreads(underlyings);
        boolean stocks = true;
        boolean options = false;
        for (ScanElementProcessor<?> p : model.getProcessors()) {
            if (p instanceof ShowOptionsProcessor || p instanceof ShowProcessor &&
                ((ShowProcessor) p).getMode() == ShowProcessor.FilterMode.OPTIONS)
            {
                stocks = false;
                options = true;
            } else if (p instanceof ShowProcessor && ((ShowProcessor) p).getMode() == ShowProcessor.FilterMode.STOCKS_AND_OPTIONS) {
                options = true;
            }
        }
        List<String> result = new ArrayList<>();
        for (String underlying : underlyings) {
            if (stocks)
                result.add(underlying);
            if (options)
                for (Instrument option : market.getOptions(underlying))
                    result.add(option.getSymbol());
        }
        return result;
    }

    /** The market's stocks and funds. */
    private List<String> stocks() {
        List<String> result = new ArrayList<>();
        for (String s : market.getSymbols()) {
            InstrumentType type = market.getInstrument(s).getType();
            if (type == InstrumentType.STOCK || type == InstrumentType.ETF)
                result.add(s);
        }
        return result;
    }

    /**
     * The instruments of one of the client's own lists, by the type and exchange the data file gives
     * them: all but options, all stocks (and funds), those of the list's type, the stocks of its
     * exchange (listed: of any but OTC), those with options; both lists of currency pairs all pairs
     * (the data file tells no commission).
     */
    private List<String> special(TosSpecialList list) {
        if (list == TosSpecialList.ALL_STOCKS)
            return stocks();
        List<String> result = new ArrayList<>();
        for (String s : market.getSymbols()) {
            StandInData.Instrument i = market.getData(s);
            boolean stock = "STOCK".equals(i.type);
            if (list == TosSpecialList.ALL_SYMBOLS ? !"OPTION".equals(i.type) :
                list == TosSpecialList.ALL_INDICES ? "INDEX".equals(i.type) :
                list == TosSpecialList.ALL_FUTURES ? "FUTURE".equals(i.type) :
                list == TosSpecialList.ALL_FUNDS ? "ETF".equals(i.type) || "FUND".equals(i.type) :
                list == TosSpecialList.ALL_BONDS ? "BOND".equals(i.type) :
                list == TosSpecialList.ALL_NON_COMMISSION_FOREX || list == TosSpecialList.ALL_COMMISSION_FOREX ?
                    "FOREX".equals(i.type) :
                list == TosSpecialList.ALL_OTC_STOCKS ? stock && "OTC".equals(i.exchange) :
                list == TosSpecialList.ALL_LISTED_STOCKS ? stock && !"OTC".equals(i.exchange) :
                list == TosSpecialList.ALL_OPTIONABLE ? !market.getOptions(s).isEmpty() :
                list == TosSpecialList.ALL_NYSE_STOCKS ? stock && "NYSE".equals(i.exchange) :
                list == TosSpecialList.ALL_NASDAQ_STOCKS && stock && "NASDAQ".equals(i.exchange))
                result.add(s);
        }
        return result;
    }

    /**
     * The symbols of the section the market knows: its own and those of the lists it names by id (a
     * simple list's symbols, the result of another's scan; the instruments of one of the client's
     * own lists), none of a list the server does not hold or that is deleted.
     */
    private Set<String> symbols(WatchSectionContainer section) throws InterruptedException {
        List<String> symbols = new ArrayList<>(section.getSymbols());
        for (String listId : section.getWatchListIds()) {
            int id = Integer.parseInt(listId);
            WatchList list = watchLists.get(id);
            if (TosSpecialList.getTosSpecialList(id) != null)
                symbols.addAll(special(TosSpecialList.getTosSpecialList(id)));
            else if (list != null && !list.isDeleted())
                symbols.addAll(list.isSimple() ? WatchListModel.getSymbols(list) : scan(list.getFormula()).getSymbols());
        }
        Set<String> result = new LinkedHashSet<>();
        for (String symbol : symbols) {
            String s = market.resolve(symbol);
            if (s != null)
                result.add(s);
        }
        return result;
    }

    /**
     * The spreads of the underlyings' options: verticals of neighbouring strikes of each
     * expiration, and calendars of each strike over neighbouring expirations.
     */
    private List<String> spreads(Set<String> underlyings) {
        List<String> result = new ArrayList<>();
        for (String underlying : underlyings) {
            Map<Integer, Map<Double, Instrument[]>> chain = new java.util.TreeMap<>();
            for (Instrument option : market.getOptions(underlying))
                chain.computeIfAbsent(option.getExpirationDayId(), d -> new java.util.TreeMap<>())
                    .computeIfAbsent(option.getStrike(), k -> new Instrument[2])
                    [option.getOptionType() == OptionType.CALL ? 0 : 1] = option;
            List<Map<Double, Instrument[]>> expirations = new ArrayList<>(chain.values());
            for (int e = 0; e < expirations.size(); e++) {
                List<Instrument[]> strikes = new ArrayList<>(expirations.get(e).values());
                for (int k = 0; k < strikes.size(); k++) {
                    for (int side = 0; side < 2; side++) {
                        if (k + 1 < strikes.size())
                            result.add(spread(strikes.get(k)[side], strikes.get(k + 1)[side], -1));
                        if (e + 1 < expirations.size())
                            result.add(spread(expirations.get(e + 1).get(strikes.get(k)[side].getStrike())[side],
                                strikes.get(k)[side], -1));
                    }
                }
            }
        }
        result.removeIf(s -> s == null);
        return result;
    }

    private static String spread(Instrument first, Instrument second, double secondWeight) {
        if (first == null || second == null)
            return null;
        CompositeSymbol.Builder builder = new CompositeSymbol.Builder();
        builder.add(first.getSymbol(), 1);
        builder.add(second.getSymbol(), secondWeight);
        return builder.createCompositeSymbol().toString();
    }

    /**
     * The market's quotes, as the spread calculator reads them.
     */
    private final class MarketQuotes implements QuotesProvider {
        @Override
        public Quote getQuote(String symbol) {
            Quote quote = new Quote(symbol);
            quote.setBidPrice(market.getBid(symbol));
            quote.setAskPrice(market.getAsk(symbol));
            return quote;
        }

        @Override
        public Trade getTrade(String symbol) {
            Trade trade = new Trade(symbol);
            trade.setPrice(market.getPrice(symbol));
            return trade;
        }

        @Override
        public TheoPrice getTheoPrice(String symbol) {
            Market.Quote q = market.getQuote(symbol);
            TheoPrice theo = PriceInfoProvider.createTheoPriceObject(symbol);
            if (q != null) {
                theo.setPrice(q.theoPrice);
                theo.setUnderlyingPrice(q.underlyingPrice);
                theo.setDelta(q.delta);
                theo.setGamma(q.gamma);
                theo.setInterest(Market.INTEREST_RATE);
                theo.setDividend(0);
            }
            return theo;
        }

        @Override
        public Summary getSummary(String symbol) {
            return PriceInfoProvider.createSummaryObject(symbol);
        }

        @Override
        public double getVolatilityIndex(String symbol) {
            StandInData.Instrument data = market.getData(symbol);
            return data == null ? Double.NaN : data.volatility;
        }

        @Override
        public double getOptionSeriesVolatility(InstrumentInterface instrument) {
            return getVolatilityIndex(((Instrument) instrument).getSymbol());
        }

        @Override
        public double getDividendsAmount(String symbol) {
            return 0;
        }

        @Override
        public int getDividendsFrequency(String symbol) {
            return 0;
        }

        @Override
        public double getInterestRate() {
            return Market.INTEREST_RATE;
        }
    }

    /**
     * An instrument (or spread) as the client's filters measure it.
     */
    private final class Element implements ScanElementWithSymbol {
        final String symbol;

        Element(String symbol) {
            this.symbol = symbol;
        }

        @Override
        public String getSymbol() {
            return symbol;
        }

        @Override
        public double getValue(ScannerField field) {
            return ScannerField.isFundamentalField(field) ? fundamental(field) :
                field.asQuote().map(this::value).orElse(Double.NaN);
        }

        /**
         * A field of the company's fundamentals, of the research of the data file as the server
         * publishes it: a current value or an average of years of the fundamentals, or of the yearly or
         * quarterly ones the last period's (current), one of the five before it, or the change of the
         * last over the one before, of the last (as the client reckons it); NaN where it holds none.
         */
        private double fundamental(ScannerField field) {
            StandInData.Research research = data.findResearch(symbol);
            FundamentalType type = ScannerField.getFundamentalType(field).orElse(null);
            FundamentalsValueType valueType = ScannerField.getFundamentalsValueType(field).orElse(null);
            HistoryPeriodType period = ScannerField.getPeriodType(field).orElse(null);
            if (research == null || type == null || valueType == null)
                return Double.NaN;
            if (period == null)
                return research.value(type == FundamentalType.BOOK_VALUE_PER_SHARE_2 ? InfoField.BOOK_VALUE_PER_SHARE_GROWTH :
                    InfoField.valueOf(type.name()), valueType == FundamentalsValueType.AVERAGE_3_YEARS ? 3 :
                    valueType == FundamentalsValueType.AVERAGE_5_YEARS ? 5 : 0);
            HistoryField history = HistoryField.valueOf(type.name());
            if (valueType != FundamentalsValueType.OVER_PREVIOUS)
                return research.value(history, period, valueType.isHistorical() ? valueType.getDepthInHistory() : 0);
            double last = research.value(history, period, 0);
            return last == 0 ? Double.NaN : (last - research.value(history, period, 1)) / Math.abs(last);
        }

        private double value(ScannerField.QUOTE field) {
            CompositeSymbol composite = CompositeSymbol.parseSymbol(symbol);
            if (composite != null && composite.isTrueComposite())
                return spreadValue(composite, field);
            Market.Quote q = market.getQuote(symbol);
            Instrument instrument = market.getInstrument(symbol);
            if (q == null)
                return Double.NaN;
            switch (field) {
                case LAST: case O_LAST: case CLOSE: return q.last;
                case BID: case O_BID: return q.bid;
                case ASK: case O_ASK: return q.ask;
                case MARK: case O_MARK: return (q.bid + q.ask) / 2;
                case BID_SIZE: return q.bidSize;
                case ASK_SIZE: return q.askSize;
                case LAST_SIZE: return q.lastSize;
                case VOLUME: case O_VOLUME: return q.volume;
                case HIGH: return q.high;
                case LOW: return q.low;
                case OPEN: return q.open;
                case NET_CHANGE: case O_NET_CHANGE: return q.getChange();
                case PERCENT_CHANGE: case O_PERCENT_CHANGE: return q.prevClose == 0 ? Double.NaN : q.getChange() / q.prevClose;
                case OPEN_INT: case O_OPEN_INT: return q.openInterest;
                case DELTA: return q.delta;
                case GAMMA: return q.gamma;
                case VOLATILITY: case IMPL_VOL: return market.getData(symbol).volatility;
                case UNDERLYING_PRICE: return q.underlyingPrice;
                case STRIKE: return instrument.isOption() ? instrument.getStrike() : Double.NaN;
                case DAYS_TO_EXP:
                    return instrument.isOption() ? instrument.getExpirationDayId() - q.lastTime / ChartAggregationPeriod.DAY
                        .getPeriod().getPeriodIntervalMillis() : Double.NaN;
                case INTRINSIC:
                    if (!instrument.isOption())
                        return Double.NaN;
                    double move = q.underlyingPrice - instrument.getStrike();
                    return Math.max(0, instrument.getOptionType() == OptionType.CALL ? move : -move);
                // The company's figures as its profile record gives them (the EPS of its research,
                // its shares, the beta; one the data file lacks is left unset there, which reads 0),
                // and the client's P/E of them; market cap in $M, as the field reads.
                case EPS: return eps();
                case PE: return q.last == 0 ? 0 : eps() == 0 ? Double.NaN : q.last / eps();
                case SHARES: return shares();
                case MARKET_CAP: return shares() * q.last / 1_000_000;
                case BETA: return market.getData(symbol).beta;
                default: return Double.NaN;
            }
        }

        private double eps() {
            StandInData.Research research = data.findResearch(symbol);
            double eps = research == null ? Double.NaN : research.value("EarningsPerShareCurrent");
            return Double.isNaN(eps) ? 0 : eps;
        }

        private double shares() {
            StandInData.Company company = data.findCompany(symbol);
            return company == null ? 0 : company.shares;
        }

        /**
         * A spread's value: its legs' prices and greeks summed by their weights, its underlying's
         * price, and its probability of profit, profit and profit to margin as the client's own
         * spread calculator gives them.
         */
        private double spreadValue(CompositeSymbol composite, ScannerField.QUOTE field) {
            List<OrderLeg> legs = new ArrayList<>();
            for (CompositeSymbol.Component c : composite)
                legs.add(new OrderLeg(market.getInstrument(c.getSymbol()), c.getWeight()));
            Instrument first = legs.get(0).getInstrument();
            Instrument second = legs.get(1).getInstrument();
            Spread type = first.getExpirationDayId() != second.getExpirationDayId() ? Spread.CALENDAR : Spread.VERTICAL;
            OrderData order = new OrderData(type, OrderType.LIMIT, legs);
            order.setPrice(adjectives.calculatePriceByLegs(order.getLegs()));
            switch (field) {
                case UNDERLYING_PRICE:
                    return market.getPrice(first.getUnderlyingSymbol());
                case PROFIT_PROB:
                    return adjectives.calculateProbabilityOfProfit(order, Math.min(first.getExpiration(), second.getExpiration()));
                case MAX_PROFIT:
                    return adjectives.calculateMaxProfitPercentage(order);
                case PL_MARGIN:
                    return adjectives.calculatePLMargin(order);
                default:
                    double sum = 0;
                    for (CompositeSymbol.Component c : composite)
                        sum += c.getWeight() * new Element(c.getSymbol()).value(field);
                    return sum;
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Element && ((Element) o).symbol.equals(symbol);
        }

        @Override
        public int hashCode() {
            return symbol.hashCode();
        }
    }
}
