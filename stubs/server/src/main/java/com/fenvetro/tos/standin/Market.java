/*
 * Part of the trading server stand-in (stubs/server): the market its quote data comes from.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.Tradeability;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.analysis.AnalysisArgument;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.math.analysis.PriceVolatilityAndGreeks;
import com.fenvetro.tos.math.analysis.Pricer;
import com.fenvetro.tos.multicurrency.ConversionRateUtil;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Each instrument of the data file with its moving price. From the starting prices a random walk
 * makes trades on a timer; the quotes, the day's open, high, low and volume and the bars follow from
 * those trades. Before the start the same walk, run back from the starting price minute by minute
 * (each minute's move drawn from the symbol and the minute alone, so it is the same on every call),
 * gives the bars of any period back to {@link #HISTORY_DAYS} days. Options do not walk: they are
 * priced from their underlying with the project's pricer, and so are their bars. A futures product
 * (such as {@code /ES}) stands for its first future of the data file.
 * <p>
 * Readers take a {@link Quote} of a symbol or its {@link #getPrice price}, {@link #getBid bid} and
 * {@link #getAsk ask}; {@link TradeListener}s hear of every trade once its quote is updated.
 */
public class Market {
    private static final Logging log = Logging.getLogging(Market.class);

    public static final long MINUTE = 60_000L;
    /** How far before the start the walk is run back. */
    public static final int HISTORY_DAYS = 3660;
    /** The interest rate options are priced with. */
    public static final double INTEREST_RATE = 0.03;
    private static final double MINUTES_PER_YEAR = 365.25 * 24 * 60;
    private static final int KEPT_TRADES = 5000;
    /** A trade's share of the timer's rounds: not every instrument trades every round. */
    private static final double TRADE_CHANCE = 0.6;
    private static final double OPTION_TRADE_CHANCE = 0.05;

    /**
     * Hears of the trades of the market, after the quote of the traded instrument (and of the
     * options priced from it) is updated.
     */
    public interface TradeListener {
        void tradeDone(Trade trade);
    }

    private final ZoneId zone;
    private final long start;
    private final Random random;
    private final Map<String, Security> securities = new LinkedHashMap<>();
    /** The futures products of the data file's futures, each standing for its first future there. */
    private final Map<String, Instrument> products = new LinkedHashMap<>();
    private final List<TradeListener> listeners = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService timer;

    /**
     * @param zone  the server's time zone, where days, weeks and months begin
     * @param start the time the starting prices of the data file hold at
     * @param seed  the seed of the walk after the start
     */
    public Market(StandInData data, ZoneId zone, long start, long seed) {
        this.zone = zone;
        this.start = start;
        this.random = new Random(seed);
        // Instrument ids 1 and below are taken (1 is the dollar's), so the data file's count from 1001.
        int id = 1000;
        for (StandInData.Instrument i : data.instruments)
            if (!"OPTION".equals(i.type)) {
                Security s = new Security(++id, i, null);
                // Its beta, which the client's beta weighting takes before the quote's.
                s.instrument.setBeta(i.beta);
                // A stock's industry is its company's; the client groups positions by sector with it.
                StandInData.Company company = data.findCompany(i.symbol);
                if (company != null)
                    s.instrument.setIndustry(company.gicsCode);
                securities.put(i.symbol, s);
            }
        for (StandInData.Instrument i : data.instruments) {
            if ("OPTION".equals(i.type)) {
                Security underlying = securities.get(i.underlying);
                if (underlying == null)
                    throw new IllegalArgumentException("Option " + i.symbol + " of unknown " + i.underlying);
                Security option = new Security(++id, i, underlying);
                underlying.options.add(option);
                // Its underlying has options, so it is option-eligible (the client offers its options' statistics).
                underlying.instrument.setOptionEligible(true);
                securities.put(i.symbol, option);
            }
        }
        for (Security s : securities.values()) {
            s.openDay(start);
            String product = s.instrument.isFuture() ? s.instrument.getParentInstrument().getSymbol() : null;
            if (product != null && !products.containsKey(product))
                // Its futures are traded (the stand-in lists no options of them).
                products.put(product, Instrument.buildRoot(InstrumentType.PRODUCT, ++id, product, s.data.description)
                    .withRefSymbol(s.data.symbol).withTradeability(Tradeability.UNDERLYINGS).build());
        }
    }

    // ==================== reading ====================

    /**
     * The data file's symbol of the one given, which may lack or carry a default namespace; null for
     * an unknown symbol.
     */
    public String resolve(String symbol) {
        Security s = find(symbol);
        return s == null ? null : s.data.symbol;
    }

    public Collection<String> getSymbols() {
        return Collections.unmodifiableSet(securities.keySet());
    }

    /**
     * The instrument of the symbol, null for an unknown one; of a futures product its product, whose
     * reference symbol is its active future.
     */
    public Instrument getInstrument(String symbol) {
        Instrument product = findProduct(symbol);
        if (product != null)
            return product;
        Security s = find(symbol);
        return s == null ? null : s.instrument;
    }

    /**
     * The data file's entry of the symbol, null for an unknown one.
     */
    public StandInData.Instrument getData(String symbol) {
        Security s = find(symbol);
        return s == null ? null : s.data;
    }

    /**
     * The options of the underlying, in the data file's order.
     */
    public List<Instrument> getOptions(String underlying) {
        Security s = find(underlying);
        List<Instrument> result = new ArrayList<>();
        if (s != null)
            for (Security option : s.options)
                result.add(option.instrument);
        return result;
    }

    /**
     * The implied volatility of each option series of the underlying at the time: the volatility its
     * options are priced with; null for an unknown symbol.
     */
    public VolatilityContainer getVolatility(String underlying, long time) {
        Security s = find(underlying);
        if (s == null)
            return null;
        Map<Integer, OptionSeriesVolatility> series = new LinkedHashMap<>();
        for (Security option : s.options) {
            Instrument i = option.instrument;
            double v = option.data.volatility;
            series.putIfAbsent(i.getExpirationDayId(), new OptionSeriesVolatility(s.data.symbol, i.getExpirationDayId(),
                Objects.requireNonNullElse(i.getSettlementType(), SettlementType.PM), i.getSPC(), i.getDV(),
                i.getAdditionalUnderlyings(), v, 0, v, 0, 0, 0, 0, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN));
        }
        List<OptionSeriesVolatility> list = new ArrayList<>(series.values());
        return new VolatilityContainer(s.data.symbol, list.isEmpty() ? Double.NaN : list.get(0).getImpliedVolatility(),
            time, list);
    }

    /**
     * The market of the symbol now, null for an unknown symbol; of a conversion rate symbol (as
     * {@code JPY$FX/USD$FX}, the price of one of its first currency in its second) that of the pair
     * of its two currencies, inverted when the pair is quoted the other way round.
     */
    public Quote getQuote(String symbol) {
        String pair = getRatePair(symbol);
        Security s = find(pair == null ? symbol : pair);
        if (s == null)
            return null;
        synchronized (this) {
            Quote quote = new Quote(s);
            return pair == null ? quote : new Quote(symbol, quote, !pair.startsWith(symbol.substring(0, 3)));
        }
    }

    /**
     * The pair (either way round) of the two currencies of a conversion rate symbol, null for a
     * symbol of no rate or of a rate the market has no pair of.
     */
    public String getRatePair(String symbol) {
        if (!ConversionRateUtil.isRateSymbol(symbol))
            return null;
        String first = symbol.substring(0, 3);
        String second = symbol.substring(symbol.indexOf('/') + 1, symbol.indexOf('/') + 4);
        return securities.containsKey(first + "/" + second) ? first + "/" + second
            : securities.containsKey(second + "/" + first) ? second + "/" + first : null;
    }

    /** The last price of the symbol, NaN for an unknown one. */
    public double getPrice(String symbol) {
        Quote q = getQuote(symbol);
        return q == null ? Double.NaN : q.last;
    }

    public double getBid(String symbol) {
        Quote q = getQuote(symbol);
        return q == null ? Double.NaN : q.bid;
    }

    public double getAsk(String symbol) {
        Quote q = getQuote(symbol);
        return q == null ? Double.NaN : q.ask;
    }

    /**
     * The trades of the symbol since the time (the last {@link #KEPT_TRADES} of them at most),
     * oldest first.
     */
    public List<Trade> getTrades(String symbol, long from) {
        Security s = find(symbol);
        List<Trade> result = new ArrayList<>();
        if (s == null)
            return result;
        synchronized (this) {
            for (Trade t : s.trades)
                if (t.time >= from)
                    result.add(t);
        }
        return result;
    }

    /**
     * The bars of the symbol of the aggregation period (milliseconds, or a negative count of ticks as
     * {@link ThinkorswimDataRecord} has them) from the bar that holds the time on to now, oldest
     * first.
     */
    public List<Bar> getBars(String symbol, long period, long from) {
        Security s = find(symbol);
        if (s == null)
            return compositeBars(symbol, period, from);
        if (s.underlying != null)
            return optionBars(s, period, from);
        Buckets buckets = new Buckets(period);
        long first = Math.max(buckets.start(from), start - HISTORY_DAYS * 24 * 60 * MINUTE);
        // The walk back from the start, newest minute first.
        BarBuilder past = new BarBuilder(buckets, true);
        long startMinute = Math.floorDiv(start, MINUTE);
        double log = Math.log(s.data.price);
        for (long minute = startMinute - 1; minute * MINUTE >= first; minute--) {
            double close = log;
            log -= s.sigma * s.step(minute);
            s.addMinute(past, minute, log, close);
        }
        List<Bar> bars = past.finish();
        Collections.reverse(bars);
        // The minutes traded since the start follow.
        BarBuilder live = new BarBuilder(buckets, false);
        if (!bars.isEmpty())
            live.resume(bars.remove(bars.size() - 1));
        synchronized (this) {
            for (Map.Entry<Long, double[]> e : s.liveMinutes.tailMap(Math.floorDiv(first, MINUTE)).entrySet()) {
                double[] m = e.getValue();
                live.add(e.getKey() * MINUTE, m[0], m[1], m[2], m[3], m[4]);
            }
        }
        bars.addAll(live.finish());
        List<Bar> result = new ArrayList<>(bars.size());
        for (Bar bar : bars)
            result.add(new Bar(bar.time, s.round(bar.open), s.round(bar.high), s.round(bar.low), s.round(bar.close),
                bar.volume));
        return result;
    }

    /**
     * The data file's symbols of the parts of a composite of instruments (as /ES-/NQ or
     * 2*IBM-MSFT), empty for a single symbol or one with an unknown part.
     */
    public List<String> getParts(String symbol) {
        List<String> parts = new ArrayList<>();
        CompositeSymbol composite;
        try {
            composite = CompositeSymbol.parseSymbol(symbol);
        } catch (IllegalArgumentException e) {
            return parts;
        }
        if (composite == null || !composite.isTrueComposite())
            return parts;
        for (CompositeSymbol.Component c : composite) {
            String part = resolve(c.getSymbol());
            if (part == null)
                return new ArrayList<>();
            parts.add(part);
        }
        return parts;
    }

    /**
     * A composite's bars: at each time that all its parts have a bar, their prices weighted and
     * summed; its high and low, which the parts' bars do not tell, are the bounds their extremes
     * give. A composite trades no volume of its own.
     */
    private List<Bar> compositeBars(String symbol, long period, long from) {
        List<Bar> result = new ArrayList<>();
        List<String> parts = getParts(symbol);
        if (parts.isEmpty())
            return result;
        CompositeSymbol composite = CompositeSymbol.parseSymbol(symbol);
        List<Map<Long, Bar>> partBars = new ArrayList<>();
        for (String part : parts) {
            Map<Long, Bar> bars = new TreeMap<>();
            for (Bar bar : getBars(part, period, from))
                bars.put(bar.time, bar);
            partBars.add(bars);
        }
        for (long time : partBars.get(0).keySet()) {
            double open = 0;
            double high = 0;
            double low = 0;
            double close = 0;
            for (int i = 0; i < parts.size() && !Double.isNaN(close); i++) {
                Bar bar = partBars.get(i).get(time);
                double w = composite.getWeight(i);
                if (bar == null) {
                    close = Double.NaN;
                    continue;
                }
                open += w * bar.open;
                high += w * (w > 0 ? bar.high : bar.low);
                low += w * (w > 0 ? bar.low : bar.high);
                close += w * bar.close;
            }
            if (!Double.isNaN(close))
                result.add(new Bar(time, open, high, low, close, 0));
        }
        return result;
    }

    /**
     * An option's bars: its underlying's bars priced, the extremes of the underlying giving the
     * option's.
     */
    private List<Bar> optionBars(Security option, long period, long from) {
        List<Bar> result = new ArrayList<>();
        Buckets buckets = new Buckets(period);
        for (Bar u : getBars(option.underlying.data.symbol, period, from)) {
            long end = Math.min(buckets.end(u.time), System.currentTimeMillis());
            double open = option.price(u.open, u.time).getPrice();
            double close = option.price(u.close, end).getPrice();
            double atHigh = option.price(u.high, u.time).getPrice();
            double atLow = option.price(u.low, u.time).getPrice();
            result.add(new Bar(u.time, option.round(open), option.round(Math.max(Math.max(atHigh, atLow), Math.max(open, close))),
                option.round(Math.min(Math.min(atHigh, atLow), Math.min(open, close))), option.round(close),
                Math.floor(u.volume / 500)));
        }
        return result;
    }

    private Security find(String symbol) {
        if (symbol == null)
            return null;
        Security s = securities.get(symbol);
        if (s == null)
            s = securities.get(SymbolUtil.restoreNamespace(symbol));
        if (s == null)
            s = securities.get(SymbolUtil.dropDefaultNamespace(symbol));
        Instrument product = s == null ? findProduct(symbol) : null;
        return product == null ? s : securities.get(product.getRefSymbol());
    }

    private Instrument findProduct(String symbol) {
        Instrument product = products.get(symbol);
        return product != null || symbol == null ? product : products.get(SymbolUtil.restoreNamespace(symbol));
    }

    // ==================== trading ====================

    public void addTradeListener(TradeListener listener) {
        listeners.add(listener);
    }

    public void removeTradeListener(TradeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Makes a round of trades every interval until {@link #stop}.
     */
    public synchronized void start(long intervalMillis) {
        if (timer != null)
            return;
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "Market");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(() -> {
            try {
                step(System.currentTimeMillis());
            } catch (Throwable t) {
                log.error("The market's round failed", t);
            }
        }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (timer != null)
            timer.shutdownNow();
        timer = null;
    }

    /**
     * One round of trades at the time: each instrument that walks may trade a step of its walk, and
     * the options of those that did are priced anew; now and then an option trades at its price.
     */
    public void step(long now) {
        List<Trade> done = new ArrayList<>();
        synchronized (this) {
            for (Security s : securities.values()) {
                if (s.underlying != null)
                    continue;
                if (s.openDay(now))
                    for (Security option : s.options)
                        option.openDay(now);
                if (random.nextDouble() >= TRADE_CHANCE)
                    continue;
                double dt = Math.max(1, now - s.lastTime) / (double) MINUTE;
                double price = s.round(s.last * Math.exp(s.sigma * Math.sqrt(Math.min(dt, 60)) * random.nextGaussian()));
                done.add(s.trade(now, price, s.lotSize(random)));
                for (Security option : s.options) {
                    option.quote(now);
                    if (random.nextDouble() < OPTION_TRADE_CHANCE)
                        done.add(option.trade(now, random.nextBoolean() ? option.bid : option.ask, 1 + random.nextInt(20)));
                }
            }
        }
        for (Trade trade : done)
            for (TradeListener listener : listeners)
                listener.tradeDone(trade);
    }

    /**
     * A deviate of about unit variance drawn from the seed and the index alone: four 16-bit parts
     * of one mixed word summed.
     */
    static double deviate(long seed, long index) {
        long h = mix(seed ^ mix(index));
        double sum = (h & 0xFFFF) + (h >>> 16 & 0xFFFF) + (h >>> 32 & 0xFFFF) + (h >>> 48);
        return (sum / 65536.0 - 2) * Math.sqrt(3);
    }

    /** The price on the tick, at least one tick, without the binary fraction's tail. */
    static double round(double price, double tick) {
        return Math.max(tick, Math.round(Math.floor(price / tick + 0.5) * tick * 1e8) / 1e8);
    }

    static double uniform(long seed, long index) {
        return (mix(mix(seed ^ 0x5DEECE66DL) ^ mix(index)) >>> 11) * 0x1.0p-53;
    }

    private static long mix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    // ==================== the instruments ====================

    private class Security {
        final StandInData.Instrument data;
        final Instrument instrument;
        final Security underlying;
        final List<Security> options = new ArrayList<>();
        final char exchange;
        final double tick;
        final double sigma;
        final long seed;

        double last;
        double lastSize;
        long lastTime;
        int lastTick;
        double bid;
        double ask;
        double bidSize;
        double askSize;
        long quoteTime;
        long dayStart = Long.MIN_VALUE;
        double open;
        double high;
        double low;
        double prevClose;
        double volume;
        double openInterest;
        PriceVolatilityAndGreeks theo;
        int sequence;
        final Deque<Trade> trades = new ArrayDeque<>();
        /** The minutes traded since the start: open, high, low, close, volume. */
        final TreeMap<Long, double[]> liveMinutes = new TreeMap<>();

        Security(int id, StandInData.Instrument data, Security underlying) {
            this.data = data;
            this.underlying = underlying;
            this.instrument = createInstrument(id, data, underlying == null ? null : underlying.instrument);
            Exchange e = data.exchange == null ? null : Exchange.find(data.exchange, null);
            this.exchange = e != null && Exchange.contains(e.charCode()) && e.charCode() != '\0' ? e.charCode() : 'X';
            this.tick = SymbolUtil.getTickSize(data.symbol);
            this.sigma = data.volatility / Math.sqrt(MINUTES_PER_YEAR);
            this.seed = mix(data.symbol.hashCode());
            this.last = data.price;
            this.lastTime = start;
        }

        /** An index has no bid, ask or volume of its own; its quote is its value. */
        boolean isFlat() {
            return instrument.getType() == InstrumentType.INDEX;
        }

        double step(long minute) {
            return deviate(seed, minute);
        }

        double round(double price) {
            return Market.round(price, tick);
        }

        double lotSize(Random r) {
            switch (instrument.getType()) {
                case INDEX:
                    return 0;
                case FOREX:
                    return 1000 * (1 + r.nextInt(100));
                case FUTURE:
                    return 1 + r.nextInt(20);
                default:
                    return 100 * (1 + r.nextInt(10));
            }
        }

        /** The volume of a minute of the walk before the start. */
        double minuteVolume(long minute) {
            switch (instrument.getType()) {
                case INDEX:
                case FOREX:
                    return 0;
                case FUTURE:
                    return Math.floor(200 * (0.5 + uniform(seed, minute)));
                default:
                    return 100 * Math.floor(20 * (0.5 + uniform(seed, minute)));
            }
        }

        /** Adds the minute of the walk back, which moved from the log price to the other. */
        void addMinute(BarBuilder bars, long minute, double fromLog, double toLog) {
            double wiggle = sigma * 0.5 * uniform(seed + 1, minute);
            double high = Math.max(fromLog, toLog) + wiggle;
            double low = Math.min(fromLog, toLog) - sigma * 0.5 * uniform(seed + 2, minute);
            bars.add(minute * MINUTE, Math.exp(fromLog), Math.exp(high), Math.exp(low), Math.exp(toLog), minuteVolume(minute));
        }

        /**
         * Begins the day of the time when it is not the day the instrument is in: at the server's
         * start the day so far comes from the walk back, later the last price closes the day before.
         *
         * @return whether a day began
         */
        boolean openDay(long now) {
            long day = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), zone).toLocalDate().atStartOfDay(zone)
                .toInstant().toEpochMilli();
            if (day == dayStart)
                return false;
            boolean first = dayStart == Long.MIN_VALUE;
            dayStart = day;
            volume = 0;
            if (underlying != null) {
                quote(now);
                prevClose = first ? theo.getPrice() : last;
                open = high = low = last = first ? round(theo.getPrice()) : last;
                openInterest = 100 * (10 + Math.floorMod(seed, 90));
                return true;
            }
            if (first) {
                double log = Math.log(data.price);
                high = low = data.price;
                for (long minute = Math.floorDiv(start, MINUTE) - 1; minute * MINUTE >= day; minute--) {
                    double close = log;
                    log -= sigma * step(minute);
                    high = Math.max(high, Math.exp(Math.max(log, close)));
                    low = Math.min(low, Math.exp(Math.min(log, close)));
                    volume += minuteVolume(minute);
                }
                open = prevClose = round(Math.exp(log));
                high = round(high);
                low = round(low);
            } else {
                prevClose = last;
                open = high = low = last;
            }
            if (isFlat())
                volume = 0;
            quote(now);
            return true;
        }

        /**
         * Quotes around the last price, or for an option around its price from the underlying.
         */
        void quote(long now) {
            if (underlying != null) {
                theo = price(underlying.last, now);
                double price = Math.max(0, theo.getPrice());
                double half = Math.max(tick, price * 0.02) / 2;
                bid = price - half < tick ? 0 : round(price - half);
                ask = round(price + half);
                bidSize = 10 * (1 + Math.floorMod(seed + now / 1000, 20));
                askSize = 10 * (1 + Math.floorMod(seed + now / 3000, 20));
            } else if (isFlat()) {
                bid = ask = last;
                bidSize = askSize = 0;
            } else {
                int spread = 1 + Math.floorMod((int) (now / 1000 + seed), 3);
                bid = round(last - tick * Math.floorMod((int) (now / 2000 + seed), spread + 1));
                ask = round(bid + tick * spread);
                if (ask <= bid)
                    ask = bid + tick;
                bidSize = lotSize(random);
                askSize = lotSize(random);
            }
            quoteTime = now;
        }

        /** The option's price and greeks when its underlying is at the price at the time. */
        PriceVolatilityAndGreeks price(double underlyingPrice, long time) {
            PricingSettings settings = new PricingSettings(data.volatility, underlyingPrice);
            AnalysisArgument argument = new AnalysisArgument(false, instrument.getUnderlyingInstrument(), settings,
                OptionsModel.BLACK_SCHOLES, true, INTEREST_RATE, false);
            argument.setTime(time);
            return Pricer.priceInstrument(argument, instrument, settings, null);
        }

        Trade trade(long now, double price, double size) {
            lastTick = price > last ? 1 : price < last ? -1 : lastTick;
            last = price;
            lastSize = size;
            lastTime = now;
            high = Math.max(high, price);
            low = Math.min(low, price);
            volume += size;
            if (underlying == null)
                quote(now);
            long minute = Math.floorDiv(now, MINUTE);
            double[] m = liveMinutes.get(minute);
            if (m == null)
                liveMinutes.put(minute, new double[] {price, price, price, price, size});
            else {
                m[1] = Math.max(m[1], price);
                m[2] = Math.min(m[2], price);
                m[3] = price;
                m[4] += size;
            }
            while (!liveMinutes.isEmpty() && liveMinutes.firstKey() < minute - HISTORY_DAYS * 24L * 60)
                liveMinutes.pollFirstEntry();
            Trade trade = new Trade(data.symbol, now, ++sequence, price, size, bid, ask, exchange,
                underlying == null ? Double.NaN : theo.getGreekSet().getDelta());
            trades.addLast(trade);
            if (trades.size() > KEPT_TRADES)
                trades.removeFirst();
            return trade;
        }
    }

    private static Instrument createInstrument(int id, StandInData.Instrument data, Instrument underlying) {
        InstrumentType type = InstrumentType.valueOf(data.type);
        switch (type) {
            case OPTION: {
                int day = expirationDay(data.expiration);
                return Instrument.buildOption(data.symbol, id, data.underlying, 100, 100, data.strike,
                    OptionType.valueOf(data.right), null, null, day, day, null)
                    .withParentInstrument(underlying)
                    .build();
            }
            case FUTURE: {
                int day = expirationDay(data.expiration);
                String product = SymbolUtil.getFuturesRootSymbol(data.symbol);
                // Its product lets its futures trade (the stand-in lists no options of them).
                Instrument.Builder future = Instrument.buildFuture(id, data.symbol, product, data.description, data.multiplier, day, day, day)
                    .withParentInstrument(Instrument.buildRoot(InstrumentType.PRODUCT, Instrument.ID_UNDEFINED, product, "")
                        .withTradeability(Tradeability.UNDERLYINGS).build());
                if (data.tradingHours != null)
                    future.withTradingScheduleId(id).withTradingSchedule(new Schedule.Builder().setScheduleId(id)
                        .setName(data.symbol).setTimePattern(data.tradingHours).build());
                return future.build();
            }
            case FOREX: {
                // A pair is quoted in its second currency.
                Currency quoted = Currency.findByCurrencyCode(data.symbol.substring(data.symbol.indexOf('/') + 1),
                    true, Currency.FX_USD);
                return Instrument.buildRoot(type, id, data.symbol, data.description, null, quoted.getSymbol()).build();
            }
            default:
                return Instrument.buildRoot(type, id, data.symbol, data.description).build();
        }
    }

    private static int expirationDay(String date) {
        LocalDate d = LocalDate.parse(date);
        return Instrument.expirationDayByYmd(d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth()).day_id;
    }

    /**
     * The pricing inputs of an option: its underlying's price and its volatility; no yield,
     * adjustments or arbitrage-free rates.
     */
    private static final class PricingSettings implements AnalysisParameters {
        private final double volatility;
        private final double price;

        PricingSettings(double volatility, double price) {
            this.volatility = volatility;
            this.price = price;
        }

        @Override public AnalysisParameters getParent() { return null; }
        @Override public AnalysisParameters getRootParameters() { return this; }
        @Override public double getBeta() { return 1; }
        @Override public double getYield() { return 0; }
        @Override public double getImpliedYield(Instrument instrument) { return 0; }
        @Override public double getTheoYield(Instrument instrument) { return 0; }
        @Override public double getPrice() { return price; }
        @Override public double getBidPrice() { return price; }
        @Override public double getAskPrice() { return price; }
        @Override public boolean isPriceFixed() { return false; }
        @Override public double getVolAdjustment() { return 0; }
        @Override public boolean isVolAdjusted() { return false; }
        @Override public boolean isVolAdjustmentFixed() { return false; }
        @Override public double getVolDefault() { return volatility; }
        @Override public double getExercisePrice() { return Double.NaN; }
        @Override public boolean isExercisePriceFixed() { return false; }
        @Override public double getTheoInterest(Instrument instrument) { return Double.NaN; }
        @Override public boolean isArbFree(Instrument instrument) { return false; }
        @Override public double getEprUpper(Instrument instrument) { return Double.NaN; }
        @Override public double getEprLower(Instrument instrument) { return Double.NaN; }
        @Override public double getVolatility(Instrument instrument) { return volatility; }
        @Override public double getInterestRate(Instrument instrument) { return INTEREST_RATE; }
        @Override public OptionSeriesVolatility getOptionSeriesVolatility(Instrument instrument) { return null; }
        @Override public void setValue(Value param, double v) { throw new UnsupportedOperationException(); }
    }

    // ==================== bars ====================

    /**
     * Where the bars of an aggregation period begin: a minute or hour period within the server's
     * day, days, weeks (from Monday) and months (the month and option-expiration periods) by the
     * server's calendar; a tick period counts minutes.
     */
    private final class Buckets {
        private final long period;

        Buckets(long period) {
            this.period = period;
        }

        long start(long time) {
            if (period < 0)
                return Math.floorDiv(Math.floorDiv(time, MINUTE), -period) * -period * MINUTE;
            ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), zone);
            ZonedDateTime day = t.toLocalDate().atStartOfDay(zone);
            if (period < ThinkorswimDataRecord.PERIOD_DAY) {
                long dayStart = day.toInstant().toEpochMilli();
                return dayStart + (time - dayStart) / period * period;
            }
            if (period < ThinkorswimDataRecord.PERIOD_WEEK) {
                long days = period / ThinkorswimDataRecord.PERIOD_DAY;
                LocalDate date = LocalDate.ofEpochDay(Math.floorDiv(t.toLocalDate().toEpochDay(), days) * days);
                return date.atStartOfDay(zone).toInstant().toEpochMilli();
            }
            if (period == ThinkorswimDataRecord.PERIOD_WEEK)
                return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toInstant().toEpochMilli();
            return day.withDayOfMonth(1).toInstant().toEpochMilli();
        }

        long end(long barStart) {
            if (period < 0)
                return barStart - period * MINUTE;
            ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochMilli(barStart), zone);
            if (period < ThinkorswimDataRecord.PERIOD_DAY)
                return Math.min(barStart + period, t.toLocalDate().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli());
            if (period < ThinkorswimDataRecord.PERIOD_WEEK)
                return t.plusDays(period / ThinkorswimDataRecord.PERIOD_DAY).toInstant().toEpochMilli();
            if (period == ThinkorswimDataRecord.PERIOD_WEEK)
                return t.plusWeeks(1).toInstant().toEpochMilli();
            return t.plusMonths(1).toInstant().toEpochMilli();
        }
    }

    /**
     * Gathers minutes into the bars of their buckets, the minutes coming oldest first or (going
     * back) newest first.
     */
    private static final class BarBuilder {
        private final Buckets buckets;
        private final boolean backwards;
        private final List<Bar> bars = new ArrayList<>();
        private long time;
        private long end;
        private double open;
        private double high;
        private double low;
        private double close;
        private double volume;
        private boolean open_;

        BarBuilder(Buckets buckets, boolean backwards) {
            this.buckets = buckets;
            this.backwards = backwards;
        }

        void resume(Bar bar) {
            time = bar.time;
            end = buckets.end(bar.time);
            open = bar.open;
            high = bar.high;
            low = bar.low;
            close = bar.close;
            volume = bar.volume;
            open_ = true;
        }

        void add(long minute, double o, double h, double l, double c, double v) {
            if (open_ && minute >= time && minute < end) {
                high = Math.max(high, h);
                low = Math.min(low, l);
                volume += v;
                if (backwards)
                    open = o;
                else
                    close = c;
                return;
            }
            flush();
            time = buckets.start(minute);
            end = buckets.end(time);
            open = o;
            high = h;
            low = l;
            close = c;
            volume = v;
            open_ = true;
        }

        private void flush() {
            if (open_)
                bars.add(new Bar(time, open, high, low, close, volume));
            open_ = false;
        }

        List<Bar> finish() {
            flush();
            return bars;
        }
    }

    // ==================== what readers get ====================

    /**
     * One trade: its time and sequence, price and size, the quote it met and its exchange; of an
     * option also its delta then (else NaN).
     */
    public static final class Trade {
        public final String symbol;
        public final long time;
        public final int sequence;
        public final double price;
        public final double size;
        public final double bid;
        public final double ask;
        public final char exchange;
        public final double delta;

        Trade(String symbol, long time, int sequence, double price, double size, double bid, double ask, char exchange,
            double delta)
        {
            this.symbol = symbol;
            this.time = time;
            this.sequence = sequence;
            this.price = price;
            this.size = size;
            this.bid = bid;
            this.ask = ask;
            this.exchange = exchange;
            this.delta = delta;
        }

        @Override
        public String toString() {
            return symbol + " " + size + "@" + price;
        }
    }

    /**
     * One bar: the time it begins, its prices and volume.
     */
    public static final class Bar {
        public final long time;
        public final double open;
        public final double high;
        public final double low;
        public final double close;
        public final double volume;

        Bar(long time, double open, double high, double low, double close, double volume) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }

        @Override
        public String toString() {
            return Instant.ofEpochMilli(time) + " " + open + "/" + high + "/" + low + "/" + close + " " + volume;
        }
    }

    /**
     * The market of one instrument at one moment: its quote, last trade and day; of an option also
     * its price from the underlying and greeks.
     */
    public static final class Quote {
        public final String symbol;
        public final InstrumentType type;
        public final char exchange;
        /** The least step of the instrument's price. */
        public final double tick;
        public final double bid;
        public final double ask;
        public final double bidSize;
        public final double askSize;
        public final long quoteTime;
        public final double last;
        public final double lastSize;
        public final long lastTime;
        /** 1 when the last trade was up, -1 down. */
        public final int lastTick;
        public final long dayStart;
        public final double open;
        public final double high;
        public final double low;
        public final double prevClose;
        public final double volume;
        public final double openInterest;
        /** Of an option: its price from the underlying, the underlying's price and the greeks; else NaN. */
        public final double theoPrice;
        public final double underlyingPrice;
        public final double delta;
        public final double gamma;
        public final double volatility;

        private Quote(Security s) {
            symbol = s.data.symbol;
            type = s.instrument.getType();
            exchange = s.exchange;
            tick = s.tick;
            bid = s.bid;
            ask = s.ask;
            bidSize = s.bidSize;
            askSize = s.askSize;
            quoteTime = s.quoteTime;
            last = s.last;
            lastSize = s.lastSize;
            lastTime = s.lastTime;
            lastTick = s.lastTick;
            dayStart = s.dayStart;
            open = s.open;
            high = s.high;
            low = s.low;
            prevClose = s.prevClose;
            volume = s.volume;
            openInterest = s.openInterest;
            volatility = s.data.volatility;
            if (s.theo != null) {
                theoPrice = s.theo.getPrice();
                underlyingPrice = s.underlying.last;
                delta = s.theo.getGreekSet().getDelta();
                gamma = s.theo.getGreekSet().getGamma();
            } else {
                theoPrice = s.last;
                underlyingPrice = s.last;
                delta = 1;
                gamma = 0;
            }
        }

        /**
         * The pair's quote under the symbol of its conversion rate; inverted, its prices are those
         * of one of its second currency in its first, to eight places (bid and ask, and their
         * sizes, swapped).
         */
        private Quote(String symbol, Quote pair, boolean inverted) {
            this.symbol = symbol;
            type = pair.type;
            exchange = pair.exchange;
            tick = inverted ? 1e-8 : pair.tick;
            bid = inverted ? 1 / pair.ask : pair.bid;
            ask = inverted ? 1 / pair.bid : pair.ask;
            bidSize = inverted ? pair.askSize : pair.bidSize;
            askSize = inverted ? pair.bidSize : pair.askSize;
            quoteTime = pair.quoteTime;
            last = inverted ? 1 / pair.last : pair.last;
            lastSize = pair.lastSize;
            lastTime = pair.lastTime;
            lastTick = inverted ? -pair.lastTick : pair.lastTick;
            dayStart = pair.dayStart;
            open = inverted ? 1 / pair.open : pair.open;
            high = inverted ? 1 / pair.low : pair.high;
            low = inverted ? 1 / pair.high : pair.low;
            prevClose = inverted ? 1 / pair.prevClose : pair.prevClose;
            volume = pair.volume;
            openInterest = pair.openInterest;
            theoPrice = last;
            underlyingPrice = last;
            delta = 1;
            gamma = 0;
            volatility = pair.volatility;
        }

        public double getChange() {
            return last - prevClose;
        }

        /** The price on the instrument's tick. */
        public double round(double price) {
            return Market.round(price, tick);
        }
    }
}
