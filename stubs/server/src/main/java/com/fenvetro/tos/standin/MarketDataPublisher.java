/*
 * Part of the trading server stand-in (stubs/server): the quote data it publishes.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDCollector;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.SubscriptionProvider;
import com.fenvetro.qd.SubscriptionVisitor;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.data.OptionsTSData;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.BookRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.DbPriceRecord;
import com.fenvetro.tos.qdext.records.FundamentalRecord;
import com.fenvetro.tos.qdext.records.LatestNewsRecord;
import com.fenvetro.tos.qdext.records.MarketMakerRecord;
import com.fenvetro.tos.qdext.records.NewsBodyRecord;
import com.fenvetro.tos.qdext.records.NewsFeedRecord;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.tos.qdext.records.OrderBYXRecord;
import com.fenvetro.tos.qdext.records.OrderBZXRecord;
import com.fenvetro.tos.qdext.records.OrderDEARecord;
import com.fenvetro.tos.qdext.records.OrderDEXRecord;
import com.fenvetro.tos.qdext.records.OptionsTradingStatisticsRecord;
import com.fenvetro.tos.qdext.records.OrderNTVRecord;
import com.fenvetro.tos.qdext.records.ProfileRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.ScanRecord;
import com.fenvetro.tos.qdext.records.TheoPriceRecord;
import com.fenvetro.tos.qdext.records.TimeAndSaleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.qdext.scanner.WatchListResult;
import com.fenvetro.tos.qdext.scanner.formula.FormulaModel;
import com.fenvetro.tos.qdext.scanner.formula.FormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.LimitProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ScanElementProcessor;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TosSymbolDescriptor;
import com.fenvetro.toschart.news.NewsSymbol;
import com.fenvetro.util.Timing;
import com.fenvetro.util.WideDecimal;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/**
 * Publishes the market's quote data on the server's ticker and history collectors, in the client's
 * data scheme, for what the agents subscribe to: when a record and symbol is first subscribed its
 * current record (ticker) or its records from the time asked (history, as a snapshot) go out, and
 * after each trade the records of the traded instrument (and of the options priced from it) that
 * are subscribed.
 * <ul>
 * <li>Ticker: quote (an exchange's own a tick or two behind the market's), trade, fundamental,
 * profile, theo price, underlying (with the implied volatility of its option series), database price,
 * the statistics of the day's trades of its options and latest news of an instrument; the quote of
 * a conversion rate (as {@code JPY$FX/USD$FX}), from the pair of its currencies; the symbol
 * predictions of a formula ({@code ScanRecord}); the body of a news story by its code.</li>
 * <li>History: time and sales, market makers, the bars of each aggregation period (the period is the
 * record's, such as {@code Trade.5min}; the symbol is plain), news by news symbol (its base symbol or
 * "any", keywords with {@code %} wildcards, sources and count), and the order book depth on the
 * order records ({@code Order#NTV} and the others, indexed by side and level, the side in bits 2-3
 * of the flags and the exchange from bit 4: the market makers' on {@code Order#NTV}, the source's
 * own on the others) and the book record.</li>
 * </ul>
 */
public class MarketDataPublisher implements Market.TradeListener {
    private static final Logging log = Logging.getLogging(MarketDataPublisher.class);

    /** The levels of the order book on each side. */
    private static final int BOOK_LEVELS = 5;
    private static final int SIDE_BUY = 1;
    private static final int SIDE_SELL = 2;
    /** The order scope of order records' flags: a single order. */
    private static final int SCOPE_ORDER = 3;
    /** The market makers of stocks and of the others, by exchange. */
    private static final String[][] STOCK_MAKERS = {{"Q", "NSDQ"}, {"P", "ARCX"}, {"Z", "BATS"}, {"K", "EDGX"}, {"N", "NYSE"}};
    private static final String[][] OPTION_MAKERS = {{"C", "CBOE"}, {"I", "ISE"}, {"X", "PHLX"}, {"A", "AMEX"}, {"B", "BOX"}};

    private final Market market;
    private final StandInData data;
    private final long start;
    private final Timing timing;
    private final QDDistributor ticker;
    private final QDDistributor history;
    /** The subscribed records and symbols with the time they are wanted from. */
    private final Map<Key, Long> tickerSubscription = new ConcurrentHashMap<>();
    private final Map<Key, Long> historySubscription = new ConcurrentHashMap<>();
    /** The subscriptions (record and symbol) that other publishers of the server serve. */
    private final List<BiPredicate<DataRecord, String>> left = new CopyOnWriteArrayList<>();

    /**
     * @param start the time the data file's news ages count back from
     */
    public MarketDataPublisher(Market market, StandInData data, ZoneId zone, long start, QDCollector tickerCollector,
        QDCollector historyCollector)
    {
        this.market = market;
        this.data = data;
        this.start = start;
        this.timing = new Timing(TimeZone.getTimeZone(zone));
        this.ticker = tickerCollector.distributorBuilder().build();
        this.history = historyCollector.distributorBuilder().build();
        listen(ticker.getAddedSubscriptionProvider(), this::tickerSubscribed);
        listen(ticker.getRemovedSubscriptionProvider(), (key, time) -> tickerSubscription.remove(key));
        listen(history.getAddedSubscriptionProvider(), this::historySubscribed);
        listen(history.getRemovedSubscriptionProvider(), (key, time) -> historySubscription.remove(key));
        market.addTradeListener(this);
    }

    /**
     * Leaves the subscriptions that the test accepts to another publisher: this one publishes
     * nothing for them, not even an empty snapshot.
     */
    public void leave(BiPredicate<DataRecord, String> subscriptions) {
        left.add(subscriptions);
    }

    public void close() {
        market.removeTradeListener(this);
        ticker.close();
        history.close();
    }

    private interface Change {
        void apply(Key key, long time);
    }

    private static void listen(SubscriptionProvider provider, Change change) {
        provider.setSubscriptionListener(p -> p.retrieveSubscription(new SubscriptionVisitor() {
            @Override
            public boolean hasCapacity() {
                return true;
            }

            @Override
            public void visitRecord(DataRecord record, int cipher, String symbol, long time) {
                Key key = new Key(record, ThinkorswimDataScheme.CODEC.decode(cipher, symbol));
                try {
                    change.apply(key, time);
                } catch (RuntimeException e) {
                    log.error("Cannot publish " + key, e);
                }
            }
        }));
    }

    // ==================== subscription ====================

    private boolean isLeft(Key key) {
        for (BiPredicate<DataRecord, String> test : left)
            if (test.test(key.record, key.symbol))
                return true;
        return false;
    }

    private void tickerSubscribed(Key key, long time) {
        if (isLeft(key))
            return;
        tickerSubscription.put(key, time);
        RecordBuffer buffer = new RecordBuffer();
        if (key.record instanceof ScanRecord) {
            ((ScanRecord) key.record).setScan(add(buffer, key), predict(key.symbol));
        } else if (key.record instanceof NewsBodyRecord) {
            for (StandInData.Story story : data.news)
                if (story.code.equals(key.symbol))
                    ((NewsBodyRecord) key.record).setNewsBody(add(buffer, key), story.body);
        } else if (key.record instanceof LatestNewsRecord) {
            String symbol = market.resolve(key.symbol);
            List<StandInData.Story> stories = symbol == null ? List.of() : stories(symbol, List.of(), 1);
            if (!stories.isEmpty()) {
                RecordCursor cursor = add(buffer, key);
                LatestNewsRecord record = (LatestNewsRecord) key.record;
                record.setLatestNewsTime(cursor, storyTime(stories.get(0)));
                record.setLatestNewsCode(cursor, stories.get(0).code);
                record.setLatestNewsTitle(cursor, stories.get(0).title);
            }
        } else {
            Market.Quote quote = market.getQuote(key.symbol);
            if (quote != null)
                fillTicker(key, quote, buffer, true);
        }
        ticker.process(buffer);
    }

    private void historySubscribed(Key key, long time) {
        if (isLeft(key))
            return;
        // The home screen's feed has a post in each record; the data file holds no feed posts.
        if (isLeft(key) || key.record instanceof NewsFeedRecord)
            return;
        historySubscription.put(key, time);
        List<Consumer<RecordCursor>> records = new ArrayList<>();
        if (key.record instanceof NewsRecord) {
            news(key, records);
        } else {
            String symbol = market.resolve(key.symbol);
            // A composite of instruments (as /ES-/NQ) has the bars of its parts' prices.
            if (symbol == null && key.record instanceof TradeHistoryRecord && !market.getParts(key.symbol).isEmpty())
                symbol = key.symbol;
            if (symbol == null)
                return;
            long from = DataRecordImpl.qdTimeToMs(time);
            if (key.record instanceof TradeHistoryRecord) {
                TradeHistoryRecord record = (TradeHistoryRecord) key.record;
                double volatility = impliedVolatility(symbol);
                for (Market.Bar bar : market.getBars(symbol, record.getAggregationPeriod(), from))
                    records.add(cursor -> bar(record, cursor, bar, volatility));
            } else if (key.record instanceof TimeAndSaleRecord) {
                for (Market.Trade trade : market.getTrades(symbol, from))
                    records.add(cursor -> timeAndSale((TimeAndSaleRecord) key.record, cursor, trade));
            } else {
                Market.Quote quote = market.getQuote(symbol);
                RecordBuffer buffer = new RecordBuffer();
                fillHistory(key, quote, buffer);
                for (RecordCursor c; (c = buffer.next()) != null; ) {
                    RecordCursor filled = c;
                    records.add(cursor -> cursor.updateFrom(filled));
                }
            }
        }
        publishSnapshot(key, time, records);
    }

    /**
     * Publishes the records of the key as a snapshot: newest first, the first flagged as its begin
     * and the last as its end; no records make an empty snapshot at the time.
     */
    private void publishSnapshot(Key key, long time, List<Consumer<RecordCursor>> records) {
        RecordBuffer buffer = new RecordBuffer();
        List<RecordCursor> cursors = new ArrayList<>();
        for (Consumer<RecordCursor> record : records) {
            RecordCursor cursor = add(buffer, key);
            record.accept(cursor);
            if (cursor.getTime() >= time)
                cursors.add(cursor);
        }
        cursors.sort(Comparator.comparingLong(RecordCursor::getTime).reversed());
        RecordBuffer snapshot = new RecordBuffer();
        if (cursors.isEmpty()) {
            RecordCursor empty = add(snapshot, key);
            empty.setTime(time);
            empty.setEventFlags(EventFlag.SNAPSHOT_BEGIN.flag() | EventFlag.SNAPSHOT_END.flag() | EventFlag.REMOVE_EVENT.flag());
        }
        for (int i = 0; i < cursors.size(); i++) {
            RecordCursor cursor = snapshot.append(cursors.get(i));
            cursor.setEventFlags((i == 0 ? EventFlag.SNAPSHOT_BEGIN.flag() : 0) |
                (i == cursors.size() - 1 ? EventFlag.SNAPSHOT_END.flag() : 0));
        }
        history.process(snapshot);
    }

    // ==================== trades ====================

    @Override
    public void tradeDone(Market.Trade trade) {
        Set<String> symbols = new HashSet<>();
        symbols.add(trade.symbol);
        for (com.fenvetro.tos.data.Instrument option : market.getOptions(trade.symbol))
            symbols.add(option.getSymbol());
        // An option's trade counts in its underlying's options statistics, which only those trades change.
        String underlying = market.getData(trade.symbol).underlying;
        RecordBuffer tickerBuffer = new RecordBuffer();
        for (Key key : tickerSubscription.keySet()) {
            String symbol = market.resolve(key.symbol);
            if (symbol != null && (key.record instanceof OptionsTradingStatisticsRecord ? symbol.equals(underlying) :
                symbols.contains(symbol)))
                fillTicker(key, market.getQuote(symbol), tickerBuffer, false);
            // A conversion rate moves with the pair of its currencies.
            else if (symbol == null && trade.symbol.equals(market.getRatePair(key.symbol)))
                fillTicker(key, market.getQuote(key.symbol), tickerBuffer, false);
        }
        ticker.process(tickerBuffer);
        RecordBuffer historyBuffer = new RecordBuffer();
        for (Key key : historySubscription.keySet()) {
            String symbol = market.resolve(key.symbol);
            // A composite's bars move with each of its parts.
            boolean composite = symbol == null && key.record instanceof TradeHistoryRecord &&
                market.getParts(key.symbol).contains(trade.symbol);
            if (composite)
                symbol = key.symbol;
            if (symbol == null || !composite && !symbols.contains(symbol))
                continue;
            if (key.record instanceof TimeAndSaleRecord) {
                if (symbol.equals(trade.symbol))
                    timeAndSale((TimeAndSaleRecord) key.record, add(historyBuffer, key), trade);
            } else if (key.record instanceof TradeHistoryRecord) {
                TradeHistoryRecord record = (TradeHistoryRecord) key.record;
                List<Market.Bar> bars = market.getBars(symbol, record.getAggregationPeriod(), trade.time);
                if (!bars.isEmpty())
                    bar(record, add(historyBuffer, key), bars.get(bars.size() - 1), impliedVolatility(symbol));
            } else if (!(key.record instanceof NewsRecord)) {
                fillHistory(key, market.getQuote(symbol), historyBuffer);
            }
        }
        history.process(historyBuffer);
    }

    // ==================== ticker records ====================

    /**
     * Adds the key's record filled from the quote; the profile and underlying records, which trades
     * do not change, only when first subscribed.
     */
    private void fillTicker(Key key, Market.Quote q, RecordBuffer buffer, boolean first) {
        DataRecord r = key.record;
        if (r instanceof QuoteRecord) {
            QuoteRecord record = (QuoteRecord) r;
            RecordCursor c = add(buffer, key);
            // An exchange's own quote is the market's or a tick or two behind it.
            char exchange = record.getExchange();
            int behind = exchange == '\0' || q.type == InstrumentType.INDEX ? 0 : (int) ((exchange + q.quoteTime / 1000) % 3);
            record.setBidPrice(c, q.round(q.bid - q.tick * behind));
            record.setBidSize(c, exchange == '\0' ? q.bidSize : sizeAt(q, exchange % BOOK_LEVELS, SIDE_BUY));
            record.setBidExchange(c, exchange == '\0' ? q.exchange : exchange);
            record.setBidTime(c, q.quoteTime);
            record.setAskPrice(c, q.round(q.ask + q.tick * behind));
            record.setAskSize(c, exchange == '\0' ? q.askSize : sizeAt(q, exchange % BOOK_LEVELS, SIDE_SELL));
            record.setAskExchange(c, exchange == '\0' ? q.exchange : exchange);
            record.setAskTime(c, q.quoteTime);
        } else if (r instanceof TradeRecord) {
            TradeRecord record = (TradeRecord) r;
            RecordCursor c = add(buffer, key);
            record.setLastPrice(c, q.last);
            record.setLastSize(c, q.lastSize);
            record.setLastExchange(c, q.exchange);
            record.setLastTime(c, q.lastTime);
            record.setLastTick(c, q.lastTick);
            record.setLastChange(c, q.getChange());
            record.setVolume(c, q.volume);
            record.setDayId(c, timing.getByTime(q.dayStart));
        } else if (r instanceof FundamentalRecord) {
            FundamentalRecord record = (FundamentalRecord) r;
            RecordCursor c = add(buffer, key);
            record.setOpenPrice(c, q.open);
            record.setHighPrice(c, q.high);
            record.setLowPrice(c, q.low);
            record.setClosePrice(c, q.prevClose);
            record.setOpenInterest(c, q.openInterest);
        } else if (r instanceof TheoPriceRecord) {
            TheoPriceRecord record = (TheoPriceRecord) r;
            RecordCursor c = add(buffer, key);
            record.setTheoTime(c, q.quoteTime);
            record.setTheoPrice(c, q.theoPrice);
            record.setTheoUnderlyingPrice(c, q.underlyingPrice);
            record.setTheoDelta(c, q.delta);
            record.setTheoGamma(c, q.gamma);
            record.setTheoDividend(c, 0);
            record.setTheoInterest(c, Market.INTEREST_RATE);
        } else if (r instanceof DbPriceRecord) {
            DbPriceRecord record = (DbPriceRecord) r;
            RecordCursor c = add(buffer, key);
            record.setDbPrice(c, q.last);
            record.setDbYesterdayPrice(c, q.prevClose);
            // The previous close is of the day before: a time of that day (the client ends the
            // previous futures session with it, and what traded after is of today's session).
            record.setDbYesterdayTime(c, q.dayStart - 1);
        } else if (r instanceof ProfileRecord && first) {
            ProfileRecord record = (ProfileRecord) r;
            StandInData.Instrument i = market.getData(q.symbol);
            double high = q.high;
            double low = q.low;
            for (Market.Bar bar : market.getBars(q.symbol, Market.MINUTE * 60 * 24, q.lastTime - 365 * 24 * 3600_000L)) {
                high = Math.max(high, bar.high);
                low = Math.min(low, bar.low);
            }
            RecordCursor c = add(buffer, key);
            record.setDescription(c, i.description);
            record.setIsIndex(c, q.type == InstrumentType.INDEX ? 1 : 0);
            record.setBeta(c, i.beta);
            // A company's earnings per share (of its research) and shares, where the data file has them.
            StandInData.Research research = data.findResearch(q.symbol);
            if (research != null && !Double.isNaN(research.value("EarningsPerShareCurrent")))
                record.setEps(c, research.value("EarningsPerShareCurrent"));
            StandInData.Company company = data.findCompany(q.symbol);
            if (company != null)
                record.setShares(c, company.shares);
            record.set52HighPrice(c, high);
            record.set52LowPrice(c, low);
        } else if (r instanceof OptionsTradingStatisticsRecord) {
            ((OptionsTradingStatisticsRecord) r).setOTS(add(buffer, key), optionsStatistics(q));
        } else if (r instanceof UnderlyingRecord && first) {
            UnderlyingRecord record = (UnderlyingRecord) r;
            double calls = 0;
            double puts = 0;
            for (com.fenvetro.tos.data.Instrument option : market.getOptions(q.symbol)) {
                double volume = market.getQuote(option.getSymbol()).volume;
                if (market.getData(option.getSymbol()).right.equals("CALL"))
                    calls += volume;
                else
                    puts += volume;
            }
            RecordCursor c = add(buffer, key);
            record.setVolatilityContainer(c, market.getVolatility(q.symbol, q.quoteTime));
            record.setPutCallRatio(c, calls == 0 ? 0 : puts / calls);
            record.setCallVolumeIndex(c, calls);
            record.setPutVolumeIndex(c, puts);
            record.setOptionVolumeIndex(c, calls + puts);
            record.setVolatilityContainer(c, Volatilities.of(market, q.symbol, q.quoteTime));
        }
    }

    /**
     * The statistics of the day's trades of the underlying's options: their volume (of the calls, the
     * puts and in total) at the bid or below, at the ask or above and between, and by the option's
     * delta at the trade (its size in percent, 0 to 100).
     */
    private OptionsTSData optionsStatistics(Market.Quote q) {
        OptionsTSData stats = new OptionsTSData();
        for (com.fenvetro.tos.data.Instrument option : market.getOptions(q.symbol)) {
            OptionsTSData.TradingType right = "CALL".equals(market.getData(option.getSymbol()).right) ?
                OptionsTSData.TradingType.CALL : OptionsTSData.TradingType.PUT;
            for (Market.Trade t : market.getTrades(option.getSymbol(), q.dayStart)) {
                int size = (int) t.size;
                for (OptionsTSData.TradingType type : List.of(right, OptionsTSData.TradingType.TOTAL)) {
                    stats.setTotalVolume(type, stats.getTotalVolume(type) + size);
                    if (t.price <= t.bid)
                        stats.setSoldOnBidOrBelow(type, stats.getSoldOnBidOrBelow(type) + size);
                    else if (t.price >= t.ask)
                        stats.setBoughtOnAskOrAbove(type, stats.getBoughtOnAskOrAbove(type) + size);
                    else
                        stats.setBetweenBidAsk(type, stats.getBetweenBidAsk(type) + size);
                    stats.getDelta(type)[(int) Math.round(Math.min(1, Math.abs(t.delta)) * 100)] += size;
                }
            }
        }
        return stats;
    }

    // ==================== history records ====================

    /**
     * The implied volatility of the symbol's bars: the data file's volatility of it, which its
     * underlying record gives as its volatility (of an option, the one it is priced with); NaN for a
     * composite.
     */
    private double impliedVolatility(String symbol) {
        StandInData.Instrument i = market.getData(symbol);
        return i == null ? Double.NaN : i.volatility;
    }

    /** A bar with the implied volatility of its symbol. */
    private static void bar(TradeHistoryRecord record, RecordCursor c, Market.Bar bar, double volatility) {
        record.setTime(c, bar.time);
        record.setSequence(c, 0);
        record.setOpen(c, bar.open);
        record.setHigh(c, bar.high);
        record.setLow(c, bar.low);
        record.setClose(c, bar.close);
        record.setVolume(c, bar.volume);
        record.setPrice(c, bar.close);
        record.setVWAP(c, (bar.high + bar.low + bar.close) / 3);
        record.setImpVolatility(c, volatility);
    }

    private static void timeAndSale(TimeAndSaleRecord record, RecordCursor c, Market.Trade trade) {
        record.setTime(c, trade.time);
        record.setSequence(c, trade.sequence);
        record.setExchange(c, trade.exchange);
        record.setPrice(c, trade.price);
        record.setSize(c, trade.size);
        record.setBidPrice(c, trade.bid);
        record.setAskPrice(c, trade.ask);
        record.setFlags(c, 0);
    }

    /**
     * Adds the key's market maker rows or order book depth around the quote.
     */
    private void fillHistory(Key key, Market.Quote q, RecordBuffer buffer) {
        DataRecord r = key.record;
        String[][] makers = q.type == InstrumentType.OPTION ? OPTION_MAKERS : STOCK_MAKERS;
        double tick = q.tick;
        if (r instanceof MarketMakerRecord) {
            MarketMakerRecord record = (MarketMakerRecord) r;
            for (int i = 0; i < makers.length; i++) {
                RecordCursor c = add(buffer, key);
                record.setMMExchange(c, makers[i][0].charAt(0));
                record.setMMID(c, makers[i][1]);
                record.setMMBidPrice(c, q.round(q.bid - tick * i));
                record.setMMBidSize(c, sizeAt(q, i, 0));
                record.setMMAskPrice(c, q.round(q.ask + tick * i));
                record.setMMAskSize(c, sizeAt(q, i, 1));
                record.setMMBidTime(c, q.quoteTime);
                record.setMMAskTime(c, q.quoteTime);
            }
        } else if (r instanceof BookRecord) {
            BookRecord record = (BookRecord) r;
            for (int side = SIDE_BUY; side <= SIDE_SELL; side++) {
                for (int level = 0; level < BOOK_LEVELS; level++) {
                    RecordCursor c = add(buffer, key);
                    record.setID(c, side * 100 + level);
                    record.setSymbol(c, makers[level % makers.length][1]);
                    record.setTime(c, q.quoteTime);
                    record.setType(c, side == SIDE_BUY ? 'B' : 'S');
                    record.setPrice(c, q.round(side == SIDE_BUY ? q.bid - tick * level : q.ask + tick * level));
                    record.setSize(c, sizeAt(q, level, side));
                    record.setTimeInForce(c, 'D');
                }
            }
        } else if (isOrderRecord(r)) {
            for (int side = SIDE_BUY; side <= SIDE_SELL; side++) {
                for (int level = 0; level < BOOK_LEVELS; level++) {
                    RecordCursor c = add(buffer, key);
                    char exchange = r instanceof OrderNTVRecord ? makers[level % makers.length][0].charAt(0) : orderExchange(r);
                    setInt(r, c, "Index", side * 100 + level);
                    setInt(r, c, "Time", (int) (q.quoteTime / 1000));
                    setInt(r, c, "Flags", side << 2 | SCOPE_ORDER | exchange << 4);
                    setDecimal(r, c, "Price", q.round(side == SIDE_BUY ? q.bid - tick * level : q.ask + tick * level));
                    setDecimal(r, c, "Size", sizeAt(q, level, side));
                    if (r instanceof OrderNTVRecord)
                        ((OrderNTVRecord) r).setMMID(c, makers[level % makers.length][1]);
                }
            }
        }
    }

    /** The exchange of the book of a single exchange's order record. */
    private static char orderExchange(DataRecord r) {
        return r instanceof OrderBYXRecord ? 'Y' : r instanceof OrderBZXRecord ? 'Z' : r instanceof OrderDEARecord ? 'J' : 'K';
    }

    private static boolean isOrderRecord(DataRecord r) {
        return r instanceof OrderNTVRecord || r instanceof OrderBYXRecord || r instanceof OrderBZXRecord ||
            r instanceof OrderDEARecord || r instanceof OrderDEXRecord;
    }

    /** The size at a level of a side, of the quote's size and the level. */
    private static double sizeAt(Market.Quote q, int level, int side) {
        double size = side == 0 || side == SIDE_BUY ? q.bidSize : q.askSize;
        return Math.max(1, Math.floor(size * (1 + level) * (1 + (q.quoteTime / 1000 + level + side) % 3) / 2));
    }

    /** Sets the int field of the record whose name ends with the local name. */
    private static void setInt(DataRecord record, RecordCursor c, String name, int value) {
        for (int i = 0; i < record.getIntFieldCount(); i++)
            if (record.getIntField(i).getName().endsWith("." + name)) {
                c.setInt(i, value);
                return;
            }
    }

    /** Sets the decimal field (two int slots) of the record whose name ends with the local name. */
    private static void setDecimal(DataRecord record, RecordCursor c, String name, double value) {
        for (int i = 0; i < record.getIntFieldCount(); i++)
            if (record.getIntField(i).getName().endsWith("." + name)) {
                c.setLong(i, WideDecimal.composeWide(value));
                return;
            }
    }

    // ==================== news ====================

    /**
     * The stories of the news symbol, newest first: of its base symbol (or any), with one of its
     * keywords (a keyword of the story or a word of its title; {@code %} matches anything), of its
     * sources, at most its count.
     */
    private void news(Key key, List<Consumer<RecordCursor>> records) {
        NewsSymbol symbol = NewsSymbol.valueOf(key.symbol);
        String base = symbol.isAnySymbol() ? null : market.resolve(symbol.getBaseSymbol());
        if (!symbol.isAnySymbol() && base == null)
            return;
        Set<NewsSource> sources = symbol.getSources().getValue();
        NewsRecord record = (NewsRecord) key.record;
        for (StandInData.Story story : stories(base, symbol.getKeywords().getValue(), symbol.getCount().getValue())) {
            NewsSource source = NewsSource.valueOf(story.source);
            if (!sources.isEmpty() && !sources.contains(source))
                continue;
            int id = data.news.indexOf(story) + 1;
            records.add(c -> {
                record.setTime(c, storyTime(story));
                record.setSequence(c, id);
                record.setCode(c, story.code);
                record.setSource(c, source);
                record.setTitle(c, story.title);
                record.setSymbols(c, story.symbols);
                record.setKeywords(c, story.keywords);
                if (story.link != null)
                    record.setLink(c, story.link);
                if (story.thumbnail != null)
                    record.setThumbnail(c, story.thumbnail);
            });
        }
    }

    /**
     * The stories of the symbol (all for null) that have one of the keywords (any when none), newest
     * first, at most the count.
     */
    List<StandInData.Story> stories(String symbol, List<String> keywords, int count) {
        List<StandInData.Story> result = new ArrayList<>();
        for (StandInData.Story story : data.news) {
            if (symbol != null && story.symbols.stream().noneMatch(s -> symbol.equals(market.resolve(s))))
                continue;
            if (!keywords.isEmpty() && keywords.stream().noneMatch(k -> matches(story, k)))
                continue;
            result.add(story);
        }
        result.sort(Comparator.comparingInt(s -> s.minutesAgo));
        return result.size() > count && count > 0 ? result.subList(0, count) : result;
    }

    private static boolean matches(StandInData.Story story, String keyword) {
        String pattern = ".*" + java.util.regex.Pattern.quote(keyword.toLowerCase(Locale.ROOT))
            .replace("%", "\\E.*\\Q") + ".*";
        if (story.title.toLowerCase(Locale.ROOT).matches(pattern))
            return true;
        for (String k : story.keywords)
            if (k.toLowerCase(Locale.ROOT).matches(pattern))
                return true;
        return false;
    }

    private long storyTime(StandInData.Story story) {
        return start - story.minutesAgo * Market.MINUTE;
    }

    // ==================== symbol predictions ====================

    /**
     * The predictions of a symbol-prediction formula: the instruments whose symbol begins with its
     * pattern, then those whose description holds it, at most its limit; options only for a pattern
     * of an option symbol.
     */
    private WatchListResult predict(String formula) {
        FormulaModel model = FormulaParser.parseFormula(formula);
        String pattern = "";
        for (WatchSectionContainer section : model.getWatchSections())
            if (!section.getSymbols().isEmpty()) {
                pattern = section.getSymbols().get(0).toUpperCase(Locale.ROOT);
                break;
            }
        int limit = Integer.MAX_VALUE;
        for (ScanElementProcessor<?> processor : model.getProcessors())
            if (processor instanceof LimitProcessor)
                limit = ((LimitProcessor) processor).getLimit();
        List<String> bySymbol = new ArrayList<>();
        List<String> byDescription = new ArrayList<>();
        for (String symbol : market.getSymbols()) {
            if (pattern.isEmpty())
                break;
            if (SymbolUtil.isOptionSymbol(symbol) && !pattern.startsWith("."))
                continue;
            String description = market.getInstrument(symbol).getDescription();
            if (description == null)
                description = Objects.toString(market.getData(symbol).description, symbol);
            String encoded = TosSymbolDescriptor.encode(new TosSymbolDescriptor(symbol, description)
                .setPrice(market.getPrice(symbol)));
            if (symbol.toUpperCase(Locale.ROOT).startsWith(pattern))
                bySymbol.add(encoded);
            else if (description.toUpperCase(Locale.ROOT).contains(pattern))
                byDescription.add(encoded);
        }
        bySymbol.addAll(byDescription);
        return WatchListResult.create(formula, bySymbol.size() > limit ? bySymbol.subList(0, limit) : bySymbol);
    }

    // ==================== keys ====================

    private static RecordCursor add(RecordBuffer buffer, Key key) {
        return ((DataRecordImpl) key.record).add(buffer, key.symbol);
    }

    /**
     * A record and symbol (as text) of a subscription.
     */
    private static final class Key {
        final DataRecord record;
        final String symbol;

        Key(DataRecord record, String symbol) {
            this.record = record;
            this.symbol = symbol;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).record == record && ((Key) o).symbol.equals(symbol);
        }

        @Override
        public int hashCode() {
            return record.hashCode() * 31 + symbol.hashCode();
        }

        @Override
        public String toString() {
            return record.getName() + ":" + symbol;
        }
    }
}
