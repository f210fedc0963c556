/*
 * Keeps one symbol's market data for display and derives the values shown from it: mark, intrinsic
 * value, volatility and Greeks, probabilities, formats, trend, coloring and blinking. Record
 * updates (quote, trade, theo price, market maker, fundamentals, profile, underlying) write into
 * an InstrumentMarketData, and update() then resets the lazily computed caches, recomputes either
 * plain or weighted composite values, and refreshes coloring and blinking. A composite or
 * reference quote holds leg FullQuotes with weights, and update() sums the legs' data into this
 * quote's own market data. Volatility, Greeks, probabilities, the composite strike and the
 * arb-free context are computed on first access after a reset. arbLock serializes record writes
 * with building the arb-free context.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.dxprice.repeater.client.QuoteAndTrade;
import com.fenvetro.dxprice.repeater.client.TheoPrice;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.ArbFreeContext;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionInstrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.AdvancedTheoPriceProvider;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.qdext.records.DbPriceRecord;
import com.fenvetro.tos.qdext.records.FundamentalRecord;
import com.fenvetro.tos.qdext.records.MarketMakerRecord;
import com.fenvetro.tos.qdext.records.ProfileRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.TheoPriceRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.quotes.FullQuoteAccessor;
import com.fenvetro.tos.quotes.InstrumentMarketData;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.centrals.StaticAccess;
import com.fenvetro.tos.ui.user.centrals.quotes.coloring.ColoringContainersManager;
import com.fenvetro.tos.ui.user.centrals.quotes.coloring.FullQuoteBlinking;
import com.fenvetro.tos.ui.user.centrals.quotes.coloring.FullQuoteColoringMode;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.FuturesSpreadSteps;
import com.fenvetro.tos.util.OrderRulesSet;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.tos.util.tda.InstrumentUtil;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The FullQuote class provides <b>all</b> quote values to user interface.
 * It collects values from current <code>QuoteRecord</code>, <code>TradeRecord</code>,
 * underlying security and references instance.
 */
public class FullQuote extends FullQuoteAccessor {

    /**
     * This value determines that quote time is current time.
     */
    protected static final long CURRENT_QUOTE_TIME = 0;

    /**
     * Shared with leg quotes, the quote trend and arb-free pricing; composite quotes take it from
     * their first leg.
     */
    private final TimingContext timingContext;
    /**
     * Passed to every option computation that needs a coerced strike; intrinsic stays NaN when it
     * is null.
     */
    private final ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator;

    // guards market data updates while the arb-free context is being built
    private final Object arbLock = new Object();

    /**
     * Holds every raw and accumulated price for this quote; the third constructor can share an
     * instance that the caller supplies.
     */
    @NotNull
    private final InstrumentMarketData marketData;
    /**
     * Tracks per-field trend colors and is fed each time update() refreshes coloring.
     */
    private final ColoringContainersManager coloringManager = new ColoringContainersManager();
    /**
     * Tracks which fields are blinking after a value change; it is read through isFieldBlinking
     * and cleared by resetBlinking.
     */
    private final FullQuoteBlinking blinking = new FullQuoteBlinking();
    /**
     * Snapshot of blinking.isAnyFieldBlinking() taken at the end of each coloring refresh, so
     * callers can poll it without asking the blinking tracker.
     */
    private boolean isAnyFieldBlinking;
    /**
     * Set by updateQuote and consumed by the next update(), which passes it as the "new quote"
     * flag for bid, ask and size coloring, then clears it.
     */
    private boolean needToUpdateQuoteColoring;
    /**
     * Same role as the quote flag, but for the last-price coloring; it is set by updateTrade.
     */
    private boolean needToUpdateTradeColoring;
    /**
     * Cached result of createArbFreeContext, rebuilt by getArbFreeContext only when
     * outdatedArbFree is set.
     */
    private ArbFreeContext arbFreeContext = ArbFreeContext.EMPTY;
    // specifies that ArbFree context is outdated
    private final AtomicBoolean outdatedArbFree = new AtomicBoolean(true);

    /**
     * Caches one DoubleFormat per isBidAskLast flag; it must be reset whenever the instrument,
     * legs or futures-spread mode change, because the format depends on the price increment.
     */
    private final FullQuoteFormatCache quoteFormatCache = new FullQuoteFormatCache();

    // calculated accumulable values

    private double intrinsic = Double.NaN;
    /**
     * Intrinsic value under the NG OMS mark of the root quote; for composites both intrinsic
     * fields are weighted sums of the legs' values.
     */
    private double ngOmsIntrinsic = Double.NaN;
    // General stuff
    private double put_call_ratio = Double.NaN;
    // Option Volume
    private double call_option_volume_index = Double.NaN;
    /**
     * These indices come from the UnderlyingRecord for plain quotes; for composites they are
     * weighted sums divided by the signed weight total.
     */
    private double put_option_volume_index = Double.NaN;
    /**
     * Divided by the same signed weight sum as the put and call indices in
     * calculateCompositeValues.
     */
    private double option_volume_index = Double.NaN;
    /** Strength meter price, also specifies if the strength meter is active. {@code NaN} if not. */
    private double strength_meter_price = Double.NaN;
    /**
     * Baseline for mark change: the instrument's yesterday price for plain quotes, or the weighted
     * sum of the legs' baselines for composites.
     */
    private double instrument_yesterday_price = Double.NaN;
    /**
     * Set only from outside through setVwap; no update path here writes it.
     */
    private double vwap = Double.NaN;


    // Identification
    private final String symbol;
    /**
     * Symbol that defines the legs; it differs from symbol for reference quotes and is parsed by
     * setRefSymbol.
     */
    private String ref_symbol;
    /**
     * Non-null exactly when this quote is composite; isComposite, isReference and the accumulation
     * loops all rely on that.
     */
    private FullQuote[] full_quotes;
    /**
     * This is a weight of symbols in <code>full_quotes[]</code>.
     * It is <code>null</code> if there are no symbols in <code>full_quotes[]</code>.
     */
    private double[] multipliers;
    /**
     * When true, a composite is priced like a plain quote in update() and takes its increment from
     * FuturesSpreadSteps.
     */
    private boolean futuresSpread;
    private boolean isProbablyFuturesSpread; // if symbol matches futures naming pattern

    /**
     * Lazily computed for TOS-managed OMS; a null Greeks set marks it as not yet computed.
     */
    private VolatilityAndGreeks tosVolatilityAndGreeks = new VolatilityAndGreeks(Double.NaN, Double.NaN, null);
    /**
     * Same as the TOS entry but for the NG OMS; it is copied from the TOS result when both
     * strategies match.
     */
    private VolatilityAndGreeks ngVolatilityAndGreeks = new VolatilityAndGreeks(Double.NaN, Double.NaN, null);

    /**
     * Cached by getCompositeStrike and cleared on every lazy reset.
     */
    private FormattedValue composite_strike;

    /**
     * Receives bid and ask deltas on each quote update; clear() replaces it with a fresh instance.
     */
    private QuoteTrend quoteTrend;

    // additional data
    private double probability_expiring = Double.NaN;
    /**
     * Both probabilities are cached after the first successful computation; NaN means not computed
     * yet or not applicable.
     */
    private double probability_touching = Double.NaN;
    /**
     * Cached minimal order-entry increment; NaN forces getPriceIncrement to recompute it.
     */
    private double price_increment = Double.NaN;

    private long unsubscription_time; // if non-zero keeps last change in subscription
    /**
     * Underlying quote used for intrinsic value and arb-free underlying pricing; when it is null,
     * intrinsic becomes NaN.
     */
    protected FullQuote underlying_quote;

    /**
     * When set (not NaN), it overrides the root quote's dividend yield in stock parameters.
     */
    private double implied_yield = Double.NaN;
    /**
     * When set (not NaN), it overrides the global interest rate returned by dirtyGetInterestRate.
     */
    private double historical_interest_rate = Double.NaN;


    // base constructor

    public FullQuote(String symbol, TimingContext timingContext, ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator) {
        this.symbol = symbol;
        this.timingContext = timingContext;
        this.complexCoercedStrikeCalculator = complexCoercedStrikeCalculator;

        // Each quote built this way owns a fresh market data container keyed by its symbol.
        this.marketData = new InstrumentMarketData(symbol);
        this.quoteTrend = new QuoteTrend(timingContext);
        // Parses the symbol to decide whether this quote is composite and builds leg quotes if it
        // is; this has to run before update() so that update() picks the right path.
        setRefSymbol(symbol);
        // Computes initial mark and derived values so that getters have consistent values straight
        // after construction.
        update();
    }

    /**
     * Builds a composite from existing leg quotes instead of parsing a symbol, so the legs are
     * shared with the caller rather than newly created.
     */
    public FullQuote(FullQuote[] full_quotes, double[] multipliers) {
        // Requires at least one leg and exactly one weight per leg.
        if (full_quotes.length == 0 || full_quotes.length != multipliers.length)
            throw new IllegalArgumentException();
        // Legs must not themselves be composite, and every weight must be finite and non-zero, so
        // weighted sums never nest and never drop a leg silently.
        for (int i = 0; i < full_quotes.length; i++)
            if (full_quotes[i].isComposite() || Double.isNaN(multipliers[i]) || Double.isInfinite(multipliers[i]) || multipliers[i] == 0)
                throw new IllegalArgumentException();
        // Composite quotes reuse the first leg's strike calculator and timing context; the legs
        // are assumed to share them.
        complexCoercedStrikeCalculator = full_quotes[0].complexCoercedStrikeCalculator;
        timingContext = full_quotes[0].timingContext;
        // A single leg with weight 1 collapses into a plain quote under that leg's symbol, so no
        // leg array is kept and isComposite() is false.
        if (full_quotes.length == 1 && multipliers[0] == 1) {
            symbol = full_quotes[0].getSymbol();
            this.full_quotes = null;
            this.multipliers = null;
            isProbablyFuturesSpread = false;
        } else {
            // Otherwise the composite symbol is rebuilt from each leg symbol and weight; for
            // example, legs A and B with weights 1 and -1 produce the builder's text for that
            // pair.
            CompositeSymbol.Builder builder = new CompositeSymbol.Builder();
            // A leg whose symbol the builder rejects is left out of the symbol text but still
            // stays in the leg and weight arrays.
            for (int i = 0; i < full_quotes.length; i++)
                try {
                    builder.add(full_quotes[i].getSymbol(), multipliers[i]);
                } catch (IllegalArgumentException ignored) {
                    // can't get valid symbol
                }
            symbol = builder.toString();
            // Array copies keep later changes to the caller's arrays from altering this
            // composite's legs or weights.
            this.full_quotes = full_quotes.clone();
            this.multipliers = multipliers.clone();
            // true only when the two legs form a futures spread pair
            isProbablyFuturesSpread = full_quotes.length == 2 && CompositeSymbolUtils.isFuturesSpreadPair(full_quotes[0].getSymbol(), full_quotes[1].getSymbol());
        }
        // Assigned directly rather than through setRefSymbol, so the legs supplied above are kept
        // instead of being re-parsed from the text.
        ref_symbol = symbol;

        // The composite gets its own market data, which calculateCompositeValues fills from the
        // legs on each update().
        this.marketData = new InstrumentMarketData(symbol);
        this.quoteTrend = new QuoteTrend(timingContext);
        // Composite values are accumulated right away from whatever data the legs already hold.
        update();
    }

    // constructor over existing market data
    public FullQuote(TimingContext timingContext, String symbol, @NotNull InstrumentMarketData marketData, ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator) {
        // Wraps market data the caller already has; update() is not called here, so derived fields
        // such as mark and intrinsic stay at their initial values until update() runs.
        this.symbol = symbol;
        this.marketData = marketData;
        this.timingContext = timingContext;
        this.complexCoercedStrikeCalculator = complexCoercedStrikeCalculator;
        this.quoteTrend = new QuoteTrend(timingContext);
        // Decides composite status from the symbol, as in the first constructor.
        setRefSymbol(symbol);
    }

    /**
     * Takes effect on the next stock-parameter build through getImpliedOrRootYield; passing NaN
     * restores use of the root yield.
     */
    public void setImpliedYield(double implied_yield) {
        this.implied_yield = implied_yield;
    }

    // Identification

    /**
     * @return market symbol of this quote
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Equal to symbol unless a different reference symbol was assigned.
     */
    public String getRefSymbol() {
        return ref_symbol;
    }

    /**
     * Rebuilds the leg structure whenever the reference symbol changes; an unchanged value returns
     * early and keeps the existing legs and their data.
     */
    public void setRefSymbol(String ref_symbol) {
        if (TosMath.equals(this.ref_symbol, ref_symbol))
            return;

        this.ref_symbol = ref_symbol;
        // A parse failure leaves cs null, which makes the quote plain.
        CompositeSymbol cs = null;
        try {
            if (ref_symbol != null)
                cs = CompositeSymbol.parseSymbol(ref_symbol);
        } catch (IllegalArgumentException e) {
            // bad composite symbol
        }
        // Legs are built when the reference differs from the own symbol (a reference quote with
        // one leg) or when the text is a real composite; a plain symbol that refers to itself
        // stays non-composite.
        if (cs != null && (!TosMath.equals(symbol, ref_symbol) || !cs.isSingularSymbol(ref_symbol))) {
            // Futures-spread mode is derived only on this branch; on the plain branch the previous
            // value is kept and copied below.
            futuresSpread = CompositeSymbolUtils.isFuturesSpread(cs, CompositeSymbolUtils.ANY_ROOT);
            full_quotes = new FullQuote[cs.getComponentCount()];
            multipliers = new double[cs.getComponentCount()];
            for (int i = 0; i < cs.getComponentCount(); i++) {
                // Each leg is a new quote with its own empty market data; it receives data only
                // when the caller feeds it records.
                full_quotes[i] = new FullQuote(cs.getSymbol(i), timingContext, complexCoercedStrikeCalculator);
                multipliers[i] = cs.getWeight(i);
            }
        } else {
            full_quotes = null;
            multipliers = null;
        }
        // The probable-spread flag follows the derived spread flag here, unlike the leg-array
        // constructor, which uses a pair test.
        isProbablyFuturesSpread = futuresSpread;
        // The legs define the increment used in the format, so the cached formats are discarded.
        quoteFormatCache.reset();
    }

    /**
     * returns true if symbol seems to be valid composite of futures
     */
    public boolean probablyFuturesComposite() {
        return probablyFuturesComposite(symbol);
    }

    /**
     * returns true if symbol seems to be valid composite of futures
     */
    public static boolean probablyFuturesComposite(String symbol) {
        // Null or empty symbols are never futures composites.
        if (symbol == null || symbol.isEmpty())
            return false;

        try {
            // Every parsed component must be a futures symbol; any exception from parsing or
            // checking yields false.
            CompositeSymbol composite = CompositeSymbol.parseSymbol(symbol);
            return composite.getSymbols().stream().allMatch(SymbolUtil::isFuturesSymbol);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Nullable
    public Instrument getInstrument() {
        return marketData.getInstrument();
    }

    /**
     * Get <code>OrderRulesSet</code> based on quotation settings.
     *
     * @return OrderRulesSet based on quotation settings.
     */
    public OrderRulesSet getOrderRules() {
        // A known instrument always decides the rules, whether or not the quote is composite.
        if (getInstrument() != null)
            return OrderRulesSet.valueOf(getInstrument());

        // For composites the legs are asked recursively and their answers compared by identity;
        // the first mismatch abandons the leg result.
        if (isComposite()) {
            OrderRulesSet rulesSet = null;
            for (FullQuote full_quote : full_quotes) {
                OrderRulesSet rs = full_quote.getOrderRules();
                if (rulesSet == null) {
                    rulesSet = rs;
                } else if (rulesSet != rs) {
                    rulesSet = null;
                    break;
                }
            }
            if (rulesSet != null)
                return rulesSet; // all legs have the same order rules
            // otherwise legs differ - fall back to the symbol
        }

        // Symbol-based fallbacks: forex first, split by feed, then futures options before plain
        // futures, then crypto sets matched on the symbol without its namespace.
        if (SymbolUtil.isForexSymbol(symbol))
            return ForexFeed.getFeedForSymbol(symbol) == ForexFeed.NBBO ? OrderRulesSet.FOREX_NBBO : OrderRulesSet.FOREX;
        if (SymbolUtil.isFuturesOptionSymbol(symbol))
            return OrderRulesSet.FUTURE_OPTION;
        if (SymbolUtil.isFuturesSymbol(symbol))
            return OrderRulesSet.FUTURE;

        if (Instrument.CRYPTO_BIG_SYMBOLS.contains(SymbolUtil.dropNamespace(symbol)))
            return OrderRulesSet.CRYPTO_BIG;
        if (Instrument.CRYPTO_SYMBOLS.contains(SymbolUtil.dropNamespace(symbol)))
            return OrderRulesSet.CRYPTO;

        return OrderRulesSet.UNDEFINED;
    }

    /**
     * Feeds observed prices into MinIncrementCache for this instrument, which getMarkFormat and
     * getFormat read back as the minimal value increment; it does nothing without an instrument.
     */
    private void checkPrecision(double... valuesToCheck) {
        if (getInstrument() != null)
            MinIncrementCache.getInstance().udpateIncrement(getInstrument(), valuesToCheck);
    }

    public DoubleFormat getQuoteFormat() {
        return getQuoteFormat(false);
    }

    /**
     * A cache miss builds the format from the current increment, the futures-options flag and the
     * instrument, and stores it for that flag.
     */
    public DoubleFormat getQuoteFormat(boolean isBidAskLast) {
        DoubleFormat quoteFormat = quoteFormatCache.getFormat(isBidAskLast);
        if (quoteFormat == null) {
            double increment = getPriceIncrement();
            boolean isFuturesOptions = isCompositeOfFuturesOptions();
            Instrument instrument = getInstrument();
            quoteFormat = quoteFormatCache.updateFormat(instrument, increment, isFuturesOptions, isBidAskLast);
        }
        return quoteFormat;
    }

    /**
     * Not cached, because the chosen format depends on the current mark of the given OMS.
     */
    public DoubleFormat getMarkFormat(OrderManagementSystem oms) {
        double increment = getPriceIncrement();
        boolean futuresOptions = isCompositeOfFuturesOptions();
        double min_value_increment = MinIncrementCache.getInstance().getIncrement(getInstrument());
        return FullQuoteFormatProvider.getMarkFormat(oms, getInstrument(), getMark(oms), increment, min_value_increment, futuresOptions);
    }

    /**
     * Built on every call from the same increment inputs as the quote format plus the
     * group-specific rules.
     */
    public DoubleFormat getFormat(DoubleFormatGroup formatGroup) {
        double increment = getPriceIncrement();
        boolean futuresOptions = isCompositeOfFuturesOptions();
        double min_value_increment = MinIncrementCache.getInstance().getIncrement(getInstrument());
        return FullQuoteFormatProvider.getFormat(formatGroup, getInstrument(), increment, min_value_increment, futuresOptions);
    }

    private boolean isCompositeOfFuturesOptions() {
        // True only for a composite whose every leg symbol is a futures option; plain quotes give
        // false.
        boolean isFutureOptions = false;
        if (full_quotes != null) {
            isFutureOptions = true;
            for (FullQuote full_quote : full_quotes)
                isFutureOptions &= SymbolUtil.isFuturesOptionSymbol(full_quote.getSymbol());
        }
        return isFutureOptions;
    }

    public boolean isFuturesSpread() {
        return futuresSpread;
    }

    public boolean probablyFuturesSpread() {
        return isProbablyFuturesSpread;
    }

    /**
     * Changing the mode discards the cached increment and formats, since getPriceIncrement uses
     * spread increments only in spread mode.
     */
    public void setFuturesSpread(boolean futuresSpread) {
        if (this.futuresSpread != futuresSpread) {
            // requested another type of futures spread,
            // we need to recalculate price increments
            price_increment = Double.NaN;
            quoteFormatCache.reset();
        }
        this.futuresSpread = futuresSpread;
    }

    public boolean isComposite() {
        return full_quotes != null;
    }

    /**
     * Parsed from the reference symbol text on each call, not from the leg array.
     */
    public List<String> getCompositeSymbols() {
        return CompositeSymbolUtils.parseCompositeToSymbols(ref_symbol);
    }

    public boolean isReference() {
        // A reference quote is a composite with exactly one leg; the methods that check this
        // delegate whole computations to that leg.
        return isComposite() && full_quotes.length == 1;
    }

    /**
     * Lazily builds the strike shown for this quote and caches it until the next lazy reset.
     */
    public FormattedValue getCompositeStrike() {
        if (composite_strike == null) {
            if (isComposite()) {
                // Weighted average of the legs' strikes by absolute weight, skipping legs without
                // a strike; for example, strikes 100 and 110 with weights 1 and -2 give (100 +
                // 220) / 3 ≈ 106.67, with both strikes joined by " / " as the text.
                double total_strike = 0;
                double total_multiplier = 0;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < full_quotes.length; i++) {
                    double strike = full_quotes[i].getInstrument() != null ? full_quotes[i].getInstrument().getStrike() : Double.NaN;
                    if (!Double.isNaN(strike)) {
                        total_strike += strike * Math.abs(multipliers[i]);
                        total_multiplier += Math.abs(multipliers[i]);
                        if (sb.length() > 0)
                            sb.append(" / ");
                        sb.append(FormattedValue.getStrike(strike, full_quotes[i].getInstrument()));
                    }
                }
                // When no leg has a strike, the N/A strike is used, so the division never sees a
                // zero total weight.
                composite_strike = sb.length() > 0 ? FormattedValue.getValue(total_strike / total_multiplier, sb.toString()) : FormattedValue.NA_STRIKE;
            } else
                composite_strike = getInstrument() != null ? FormattedValue.getStrike(getInstrument().getStrike(), getInstrument()) : FormattedValue.NA_STRIKE;
        }
        return composite_strike;
    }

    /**
     * @return Volatility calculated according to {@link #getVolatilityCalculationStrategy volatility strategy}.
     */
    public double getVolatility(OrderManagementSystem oms) {
        // Greeks and volatility are computed lazily, once per update, for both OMS kinds together.
        recalculateVolatilityAndGreeks();
        return getVolatilityAndGreeks(oms).getVolatility();
    }

    /**
     * Gets Greeks calculated with {@link #getVolatilityCalculationStrategy volatility strategy}.
     */
    public GreekSet getGreeks(OrderManagementSystem oms) {
        recalculateVolatilityAndGreeks();
        return getVolatilityAndGreeks(oms).getGreeks();
    }

    /**
     * @return IV, which was used for calculations in ARB mode
     */
    public double getImpliedVolatility(OrderManagementSystem oms) {
        recalculateVolatilityAndGreeks();
        return getVolatilityAndGreeks(oms).getImpliedVolatility();
    }

    /**
     * TOS-managed OMS values go to the TOS slot; every other OMS reads the NG slot.
     */
    private VolatilityAndGreeks getVolatilityAndGreeks(OrderManagementSystem oms) {
        return OrderManagementSystem.managedByTos(oms) ? tosVolatilityAndGreeks : ngVolatilityAndGreeks;
    }

    /**
     * A null Greeks set is the "not computed" marker; a calculation that returns null Greeks is
     * tried again on the next call.
     */
    private void recalculateVolatilityAndGreeks() {
        if (tosVolatilityAndGreeks.getGreeks() == null) {
            tosVolatilityAndGreeks = new FullQuoteVolatilityCalculator().calculate(OrderManagementSystem.TOS, this);
        }
        if (ngVolatilityAndGreeks.getGreeks() == null) {
            // When both OMS kinds use the same strategy, the NG result is a copy of the TOS one,
            // avoiding a second calculation.
            if (isVolatilityStrategyTheSameForTosAndNgOms()) {
                ngVolatilityAndGreeks = new VolatilityAndGreeks(tosVolatilityAndGreeks);
            } else {
                ngVolatilityAndGreeks = new FullQuoteVolatilityCalculator().calculate(OrderManagementSystem.NGOMS, this);
            }
        }
    }

    /**
     * Quotes without an instrument, and non-options, count as using the same strategy.
     */
    private boolean isVolatilityStrategyTheSameForTosAndNgOms() {
        Instrument instrument = getInstrument();
        return instrument == null || !instrument.isOption() ||
               getVolatilityCalculationStrategy(OrderManagementSystem.NGOMS) == getVolatilityCalculationStrategy(OrderManagementSystem.TOS);
    }

    protected VolatilityCalculationStrategy getVolatilityCalculationStrategy(OrderManagementSystem oms) {
        return VolatilityClientSideUtil.getVolatilityCalculationStrategy(oms, getInstrument());
    }

    /**
     * Retrieves non-volatility-dependent parameters
     */
    protected void fillStockParametersWithoutVolatility(OrderManagementSystem oms, StockParameters sp, FullQuoteAccessor root_full_quote) {
        // Requires a non-null instrument; getStockParameters checks that it is an option before
        // calling this.
        sp.setInterestRate(StaticAccess.getInterestRate()); // by default
        // A yield set with setImpliedYield takes precedence over the root quote's dividend yield.
        sp.setYield(getImpliedOrRootYield(root_full_quote.getYield()));
        sp.setRootPrice(root_full_quote.getMark(oms));
        // Days to expiration are measured from the trading-time clock in getCurrentTime.
        sp.setDaysToExpiration(getInstrument().getDaysToExpirationMillis(getCurrentTime()));
    }


    public double getProbabilityITM(OrderManagementSystem oms) {
        // Computed once after each lazy reset; it stays NaN when no stock parameters exist
        // (composites, non-options, no instrument).
        if (Double.isNaN(probability_expiring)) {
            StockParameters sp = getStockParameters(oms);
            if (sp != null)
                probability_expiring = OptionInstrument.getProbabilityITM(sp, getInstrument(), complexCoercedStrikeCalculator);
        }
        return probability_expiring;
    }

    public double getProbabilityTouching(OrderManagementSystem oms) {
        if (Double.isNaN(probability_touching)) {
            // Same caching as the ITM probability, using the instrument's coerced strike as the
            // barrier.
            StockParameters sp = getStockParameters(oms);
            if (sp != null)
                probability_touching = StockModel.getTouchingProbability(sp, getInstrument().getCoercedStrike(complexCoercedStrikeCalculator));
        }
        return probability_touching;
    }

    public double getProbabilityOTM(OrderManagementSystem oms) {
        // Inherits NaN from the ITM probability when it is unavailable.
        return 1 - getProbabilityITM(oms);
    }

    /**
     * Builds model inputs for an option quote; a reference quote borrows its leg's parameters, and
     * other composites or non-options get null.
     */
    private StockParameters getStockParameters(OrderManagementSystem oms) {
        if (isReference())
            return getReferenceQuote().getStockParameters(oms);

        if (isComposite() || getInstrument() == null || !getInstrument().isOption())
            return null;

        StockParameters sp = new StockParameters();
        // Base parameters come from the underlying quote first; volatility is set last because
        // computing it may itself trigger the volatility calculator.
        fillStockParametersWithoutVolatility(oms, sp, dirtyGetBaseQuote(getInstrument()));
        sp.setVolatility(getVolatility(oms));
        // The parameters are adjusted by fitInRange before being handed to the probability models.
        sp.fitInRange();
        return sp;
    }

    /**
     * Marks every lazily computed value as stale so that the next getter recomputes it from fresh
     * market data; intrinsic and formats are not touched here.
     */
    private void resetLazilyComputedFields() {
        composite_strike = null;
        // A null Greeks set makes recalculateVolatilityAndGreeks rebuild both OMS entries on next
        // access.
        tosVolatilityAndGreeks = new VolatilityAndGreeks(Double.NaN, Double.NaN, null);
        ngVolatilityAndGreeks = new VolatilityAndGreeks(Double.NaN, Double.NaN, null);
        probability_expiring = Double.NaN;
        probability_touching = Double.NaN;
        // The arb-free context is rebuilt on the next getArbFreeContext call.
        outdatedArbFree.set(true);
    }

    // Quote values

    /**
     * Returns the bid price.
     *
     * @return the bid price.
     */
    public double getBid() {
        return marketData.getBid();
    }

    public double getBidSize() {
        return marketData.getBidSize();
    }

    public char getBidExchange() {
        return marketData.getBidExchange();
    }

    /**
     * Returns the ask price.
     *
     * @return the ask price.
     */
    public double getAsk() {
        return marketData.getAsk();
    }

    public double getAskSize() {
        return marketData.getAskSize();
    }

    public char getAskExchange() {
        return marketData.getAskExchange();
    }

    /**
     * If last price is not available, but bid or ask found returns 0.0
     * to show BLNK in UI, but not N/A.
     *
     * @return - last price
     */
    public double getLast() {
        // Both last and net change must be missing while some bid or ask exists; for example, bid
        // 10, ask 10.2 and no trade give 0.0, while no data at all gives NaN.
        return (Double.isNaN(marketData.getLast()) &&
                Double.isNaN(marketData.getNetChange()) &&
                (!Double.isNaN(marketData.getAsk()) || !Double.isNaN(marketData.getBid()))) ? 0.0 : marketData.getLast();
    }

    /**
     * Shows how many contracts sold in last sale.
     *
     * @return number of contracts sold in last sale.
     */
    public double getLastSize() {
        return marketData.getLastSize();
    }

    public char getLastExchange() {
        return marketData.getLastExchange();
    }

    /**
     * Returns the difference between the last sale price and the closing price.
     *
     * @return the difference between this session last sale price and the closing price.
     */
    public double getNetChange() {
        // Same rule as getLast: a quote with bid or ask but no trade data shows 0.0 instead of
        // NaN.
        return (Double.isNaN(marketData.getNetChange()) && Double.isNaN(marketData.getLast()) &&
                (!Double.isNaN(marketData.getAsk()) || !Double.isNaN(marketData.getBid()))) ? 0.0 : marketData.getNetChange();
    }

    /**
     * Returns the change in value for specified {@code priceType} for current quote.
     */
    public double getNetChange(OrderManagementSystem oms, QuotePriceType priceType) {
        // Bid and ask use their own net changes, mark uses the change from the yesterday baseline,
        // and LAST or any other type uses the trade net change.
        switch (priceType) {
            case BID:
                return marketData.getBidNetChange();
            case ASK:
                return marketData.getAskNetChange();
            case MARK:
                return getMarkChange(oms);
            default:
                return marketData.getNetChange();
        }
    }

    public double getPercentChange() {
        return getPercentChange(OrderManagementSystem.TOS, QuotePriceType.LAST);
    }

    /** Returns percent change between close price of yesterday and current price specified by {@code priceType}. */
    public double getPercentChange(OrderManagementSystem oms, QuotePriceType priceType) {
        // Picks the current price for the same type whose net change is used below.
        double price;
        if (priceType == QuotePriceType.BID)
            price = marketData.getBid();
        else if (priceType == QuotePriceType.ASK)
            price = marketData.getAsk();
        else if (priceType == QuotePriceType.MARK)
            price = getMark(oms);
        else
            price = marketData.getLast();
        double net_change = getNetChange(oms, priceType);
        // A zero change returns 0 even when the price is NaN, so a zero change never turns into
        // NaN.
        if (net_change == 0)
            return 0; // price might be NaN here, zero change still gives zero
        // The previous close is derived as price minus change; for example, last 105 with change 5
        // gives close 100 and a result of 0.05, a fraction rather than a percent.
        double close = TosMath.round(price - net_change);
        // A derived close of zero returns NaN instead of dividing by zero.
        return close == 0 ? Double.NaN : TosMath.round(net_change / close);
    }

    /**
     * Returns the total number of contracts exchanged during trading session.
     *
     * @return total number of contracts exchanged during trading session.
     */
    public double getVolume() {
        return marketData.getVolume();
    }

    /**
     * Returns highest reported price during this sessions trading.
     *
     * @return highest reported price during this sessions trading.
     */
    public double getHigh() {
        return marketData.getHigh();
    }

    /**
     * Returns lowest reported price during this sessions trading.
     *
     * @return lowest reported price during this sessions trading.
     */
    public double getLow() {
        return marketData.getLow();
    }

    /**
     * Returns the first trade of the session.
     *
     * @return the first trade of the session.
     */
    public double getOpen() {
        return marketData.getOpen();
    }

    /**
     * Returns the closing price for previous trading session.
     *
     * @return the closing price for previous trading session.
     */
    public double getYesterdayClose() {
        return marketData.getYesterdayClose();
    }

    /**
     * Returns the total number of outstanding option contracts the underlying
     * instrument has.
     *
     * @return the total number of outstanding option contracts the underlying
     * instrument has.
     */
    public double getOpenInterest() {
        return marketData.getOpenInterest();
    }

    /**
     * Returns earning per share.
     *
     * @return earning per share.
     */
    public double getEarningsPerShare() {
        return marketData.getEarningsPerShare();
    }

    /**
     * Returns price-earnings ratio.
     *
     * @return price-earnings ratio.
     */
    public double getPriceEarningsRatio() {
        return marketData.getPriceEarningsRatio();
    }

    /**
     * Returns total yearly dividend for given security.
     *
     * @return total yearly dividend for given security.
     */
    public double getDividends() {
        return marketData.getDividends();
    }

    /**
     * Returns dividend yield for given security.
     *
     * @return dividend yield for given security.
     */
    @Override
    public double getYield() {
        // The raw dividend yield from market data, which getImpliedOrRootYield uses as the root
        // yield for option models.
        return marketData.getYield();
    }

    public double getImpliedOrRootYield(double root_yield) {
        return Double.isNaN(implied_yield) ? root_yield : implied_yield;
    }

    /**
     * Returns amount of dividend that is paid for currently owned share (dividendsPerYear/divFreq).
     */
    public double getDividendsAmount() {
        // No dividends gives 0 even when the frequency is 0; otherwise a zero frequency gives NaN,
        // and for example 2.0 per year paid 4 times gives 0.5.
        return marketData.getDividends() == 0 ? 0 : marketData.getDivFreq() == 0 ? Double.NaN : TosMath.round(marketData.getDividends() / marketData.getDivFreq());
    }

    public int getDivFreq() {
        return marketData.getDivFreq();
    }

    public double getDivDate() {
        return marketData.getDivDate();
    }

    /**
     * Returns historical high price.
     *
     * @return historical high price.
     */
    public double getHistoricalHigh() {
        return marketData.getHistoricalHigh();
    }

    /**
     * Returns historical low price.
     *
     * @return historical low price.
     */
    public double getHistoricalLow() {
        return marketData.getHistoricalLow();
    }

    /**
     * Returns total number of shares issued by given company.
     *
     * @return total number of shares issued by given company.
     */
    public double getShares() {
        return marketData.getShares();
    }

    /**
     * Returns market capitalization of this security.
     *
     * @return market capitalization of this security.
     */
    public double getMarketCap() {
        // NaN when either the share count or the last price is missing.
        return marketData.getShares() * marketData.getLast();
    }

    /**
     * @return beta - security's volatility in comparison to underlying market.
     */
    public double getBeta() {
        Instrument instrument = getInstrument();
        double marketDataBeta = marketData.getBeta();
        // A fast beta, when flagged, overrides everything; otherwise the instrument may adjust the
        // feed beta, and without an instrument the feed beta is used as is.
        return marketData.isFastBeta() ?
            marketData.getFastBeta() :
            (instrument != null ?
                instrument.getBeta(marketDataBeta) :
                    marketDataBeta);
    }

    /**
     * Returns beta price - security beta multiplied by security price.
     *
     * @return beta price - security beta multiplied by security price.
     */
    public double getBetaPrice(OrderManagementSystem oms) {
        double beta = getBeta();
        // A zero or missing beta gives NaN rather than a zero price.
        return beta == 0 || Double.isNaN(beta) ? Double.NaN : beta * getMark(oms);
    }

    /**
     * Returns the mark price for the given order management system.
     *
     * @return Mark-to-market value
     */
    @Override
    public double getMark(OrderManagementSystem oms) {
        // TOS-managed OMS reads the TOS mark and every other OMS reads the NG mark; both are set
        // by calculateSimpleValues or summed from legs for composites.
        return OrderManagementSystem.managedByTos(oms) ? marketData.getMark() : marketData.getNgOmsMark();
    }

    public double getIntrinsic(OrderManagementSystem oms) {
        // Reads the field matching the OMS kind, filled by calculateIntrinsic for plain options or
        // by leg accumulation for composites.
        return OrderManagementSystem.managedByTos(oms) ? intrinsic : ngOmsIntrinsic;
    }

    /**
     * @return the extrinsic value of option (Mark - Intrinsic)
     */
    public double getExtrinsic(OrderManagementSystem oms) {
        return OptionInstrument.getExtrinsic(getMark(oms), getIntrinsic(oms));
    }

    /**
     * Returns covered return for the option.
     * See {@link OptionInstrument#getCoveredReturn} for details.
     *
     * @return Covered return for the option.
     */
    public double getCoveredReturn(OrderManagementSystem oms) {
        // A reference quote answers with its single leg's value; other composites and quotes
        // without an instrument give NaN.
        if (isReference())
            return getReferenceQuote().getCoveredReturn(oms);

        if (isComposite() || getInstrument() == null)
            return Double.NaN;

        // The root quote is taken from underlying_quote when set, otherwise looked up globally by
        // underlying symbol.
        FullQuote root_full_quote = dirtyGetBaseQuote(getInstrument());
        return OptionInstrument.getCoveredReturn(oms, this, root_full_quote, complexCoercedStrikeCalculator);
    }

    /**
     * Returns maximum covered return for the option.
     * See {@link OptionInstrument#getMaxCoveredReturn} for details.
     *
     * @return Maximum covered return for the option.
     */
    public double getMaxCoveredReturn(OrderManagementSystem oms) {
        // Same delegation and NaN rules as getCoveredReturn.
        if (isReference())
            return getReferenceQuote().getMaxCoveredReturn(oms);

        if (isComposite() || getInstrument() == null)
            return Double.NaN;

        FullQuote root_full_quote = dirtyGetBaseQuote(getInstrument());
        return OptionInstrument.getMaxCoveredReturn(oms, this, root_full_quote, getInstrument(), complexCoercedStrikeCalculator);
    }

    public double getOTM() {
        // Only a plain option with a parent instrument has an OTM value; a reference quote
        // delegates to its leg.
        if (isReference())
            return getReferenceQuote().getOTM();
        if (isComposite() || getInstrument() == null || !getInstrument().isOption() || getInstrument().getParentInstrument() == null)
            return Double.NaN;
        return getInstrument().getOptionOTM(complexCoercedStrikeCalculator);
    }

    @Override
    public VolatilityContainer getVolatilityContainer() {
        return marketData.getVolatilityContainer();
    }

    /**
     * Writes straight into market data; calculateCompositeValues overwrites it on each composite
     * update.
     */
    public void setVolatilityContainer(VolatilityContainer vc) {
        marketData.setVolatilityContainer(vc);
    }

    public double getVolatilityIndex() {
        return marketData.getVolatilityIndex();
    }

    public double getFrontVolatility() {
        return marketData.getFrontVolatility();
    }

    public double getBackVolatility() {
        return marketData.getBackVolatility();
    }

    public double getVolatilityDifference() {
        return marketData.getVolatilityDifference();
    }

    public double getWeightedBackVolatility() {
        return marketData.getWeightedBackVolatility();
    }

    public double getFrontExpectedMove() {
        return marketData.getFrontExpectedMove();
    }

    public double getBackExpectedMove() {
        return marketData.getBackExpectedMove();
    }

    public double getExpectedMoveDifference() {
        return marketData.getExpectedMoveDifference();
    }

    public double getMarketMakerMove() {
        return marketData.getMarketMakerMove();
    }

    /**
     * Set by updateUnderlying for plain quotes; for composites it is the weighted leg sum divided
     * by the signed weight sum.
     */
    public double getPutCallRatio() {
        return put_call_ratio;
    }

    public double getCallOptionVolumeIndex() {
        return call_option_volume_index;
    }

    public double getPutOptionVolumeIndex() {
        return put_option_volume_index;
    }

    public double getOptionVolumeIndex() {
        return option_volume_index;
    }

    /**
     * Returns NaN while the strength meter is inactive, as set by the last UnderlyingRecord.
     */
    public double getStrengthMeterPrice() {
        return strength_meter_price;
    }

    public double getVwap() {
        return vwap;
    }

    public void setVwap(double vwap) {
        this.vwap = vwap;
    }

    /*
     * Returns minimal price increment for order entry.
     */
    public double getPriceIncrement() {
        // A cached non-NaN increment is returned directly; NaN means it must be derived again.
        double price_increment = this.price_increment;
        if (!Double.isNaN(price_increment))
            return price_increment;
        // In futures-spread mode the exchange spread increments for the symbol win; if none are
        // found, the normal rules below apply.
        if (isFuturesSpread()) {
            PriceIncrements increments = FuturesSpreadSteps.getSpreadIncrements(symbol);
            if (increments != null) {
                this.price_increment = increments.getPriceIncrement();
                return this.price_increment;
            }
        }
        // The instrument's increment is used first; a composite without an instrument takes the
        // smallest leg increment, for example 0.05 and 0.01 give 0.01.
        if (getInstrument() != null)
            price_increment = getInstrument().getPriceIncrements().getPriceIncrement();
        else if (full_quotes != null)
            for (FullQuote full_quote : full_quotes)
                price_increment = Double.isNaN(price_increment) ? full_quote.getPriceIncrement() : Math.min(price_increment, full_quote.getPriceIncrement());
        // A NaN result is stored too, so the next call tries again.
        this.price_increment = price_increment;
        return price_increment;
    }

    public QuoteTrend getQuoteTrend() {
        return quoteTrend;
    }

    // Composite symbol

    private static final FullQuote[] EMPTY_QUOTES = new FullQuote[0];

    /**
     * Returns the internal leg array itself, so callers share it; plain quotes get a shared empty
     * array.
     */
    public FullQuote[] getFullQuotes() {
        return isComposite() ? full_quotes : EMPTY_QUOTES;
    }

    private static final double[] EMPTY_DOUBLES = new double[0];

    double[] getMultipliers() {
        return isComposite() ? multipliers : EMPTY_DOUBLES;
    }

    FullQuote getReferenceQuote() {
        // Only a one-leg composite has a reference quote; otherwise this returns null.
        return isReference() ? full_quotes[0] : null;
    }

    public List<OrderLeg> getLegs(InstrumentSource is) {
        return getLegs(is, false);
    }

    /**
     * Turns the quote into order legs, each carrying its weight as the ratio; plain quotes give
     * one leg with ratio 1.0.
     */
    public List<OrderLeg> getLegs(InstrumentSource is, boolean allow4dpInQty) {
        if (isComposite()) {
            List<OrderLeg> list = new ArrayList<>(multipliers.length);
            for (int i = 0; i < full_quotes.length; i++) {
                FullQuote full_quote = full_quotes[i];
                // A leg without a loaded instrument is resolved through the given source; legs
                // that still cannot be resolved are dropped, so the list can be shorter than the
                // leg array.
                Instrument instrument = full_quote.getInstrument() != null ? full_quote.getInstrument() : is.getInstrument(full_quote.getSymbol());
                if (instrument != null)
                    list.add(new OrderLeg(allow4dpInQty, instrument, multipliers[i]));
            }
            return list;
        } else {
            Instrument instrument = getInstrument() != null ? getInstrument() : is.getInstrument(getSymbol());
            if (instrument != null)
                return Collections.singletonList(new OrderLeg(allow4dpInQty, instrument, 1.0));
            return Collections.emptyList();
        }
    }

    // Update internals

    public void updateInstrument(Instrument instrument) {
        updateInstrument(instrument, false);
    }

    /**
     * Installs an instrument on plain and reference quotes; multi-leg composites and null
     * instruments are ignored.
     */
    private void updateInstrument(Instrument instrument, boolean internal) {
        if (instrument == null || getFullQuotes().length > 1) {
            return;
        }
        // External callers must have a symbol; internal calls from updateTrade skip this check.
        if (!internal && symbol == null)
            throw new IllegalArgumentException("internal: " + internal + "; symbol: " + symbol);

        marketData.setInstrument(instrument);
        // The increment and formats depend on the instrument, so both caches are cleared, and the
        // trend receives the instrument too.
        price_increment = Double.NaN;
        quoteFormatCache.reset();
        quoteTrend.setInstrument(instrument);
    }

    void updateMarketMaker(final MarketMakerRecord rec, final RecordCursor cur) {
        // Held across both the write and the precision check, so a concurrent arb-free context
        // build never sees this update half applied.
        synchronized (arbLock) {
            marketData.updateFromMarketMakerRecord(rec, cur);
            checkPrecision(marketData.getBid(), marketData.getAsk());
        }
    }

    void updateQuote(final QuoteRecord rec, final RecordCursor cur) {
        // Previous bid and ask are captured before the write so that the trend receives the
        // deltas; for example, a bid moving from 10.00 to 10.05 adds +0.05.
        double exBid = marketData.getBid();
        double exAsk = marketData.getAsk();
        // Only the market data write is locked; trend and precision work run outside the lock.
        synchronized (arbLock) {
            marketData.updateFromQuoteRecord(rec, cur);
        }
        quoteTrend.updateTrend(marketData.getBid() - exBid, marketData.getAsk() - exAsk);
        checkPrecision(marketData.getBid(), marketData.getAsk());
        // Picked up by the next update(), which passes it as the "new quote" flag to bid, ask and
        // size coloring.
        needToUpdateQuoteColoring = true;
    }

    void updateTheoPrice(TheoPriceRecord rec, RecordCursor cur) {
        // Locked like the other price writes that the arb-free context reads.
        synchronized (arbLock) {
            marketData.updateFromTheoPriceRecord(rec, cur);
        }
    }

    public void updateDbPrice(DbPriceRecord rec, RecordCursor cur) {
        // The database yesterday price becomes the DB close and, when an instrument exists, also
        // the instrument's yesterday price, which calculateSimpleValues copies into the
        // mark-change baseline on the next update().
        double yesterdayPrice = rec.getDbYesterdayPrice(cur);
        int yesterdayDayId = InstrumentUtil.convertTimeToDayId(rec.getDbYesterdayTime(cur));
        setDbClose(yesterdayPrice);
        Instrument instrument = getInstrument();
        if (instrument != null) {
            instrument.setYesterdayPrice(yesterdayPrice);
            instrument.setFuturesYesterdayDayId(yesterdayDayId);
        }
    }

    /**
     * Writes each theoretical field separately and without arbLock; derived values change only
     * after update().
     */
    public void setTheoPrice(double theoPrice, double theoDelta, double theoGamma, long theoTime, double theoUnderlyingPrice, double theoDividend, double theoInterest) {
        marketData.setTheoPrice(theoPrice);
        marketData.setTheoDelta(theoDelta);
        marketData.setTheoGamma(theoGamma);
        marketData.setTheoTime(theoTime);
        marketData.setTheoUnderlyingPrice(theoUnderlyingPrice);
        marketData.setTheoDividend(theoDividend);
        marketData.setTheoInterest(theoInterest);
    }

    /**
     * Like the other setters, this changes raw data only; update() has to be called for mark and
     * coloring to follow.
     */
    public void setLast(double last) {
        marketData.setLast(last);
        checkPrecision(last);
    }

    public void setLastSize(double lastSize) {
        marketData.setLastSize(lastSize);
    }

    public void setLastExchange(char lastExchange) {
        marketData.setLastExchange(lastExchange);
    }

    public void setVolume(double volume) {
        marketData.setVolume(volume);
    }

    public void setOpenInterest(double openInterest) {
        marketData.setOpenInterest(openInterest);
    }

    public void setYesterdayClose(double yesterdayClose) {
        marketData.setYesterdayClose(yesterdayClose);
    }

    private void setDbClose(double dbClose) {
        marketData.setDbClose(dbClose);
    }

    public void setHigh(double high) {
        marketData.setHigh(high);
    }

    public void setLow(double low) {
        marketData.setLow(low);
    }

    public void setOpen(double open) {
        marketData.setOpen(open);
    }

    public void setNetChange(double netChange) {
        marketData.setNetChange(netChange);
    }


    void updateTrade(final TradeRecord rec, final RecordCursor cur) {
        synchronized (arbLock) {
            // The trade write is locked against arb-free context builds.
            marketData.updateFromTradeRecord(rec, cur);
        }
        // Re-applies the current instrument as an internal call, which clears the increment and
        // format caches and passes the instrument to the trend again; a null instrument makes it a
        // no-op.
        updateInstrument(getInstrument(), true);
        checkPrecision(marketData.getLast());
        // Consumed by the next update() as the "new trade" flag for last-price coloring.
        needToUpdateTradeColoring = true;
    }

    void updateFundamental(final FundamentalRecord rec, final RecordCursor cur) {
        marketData.updateFromFundamentalRecord(rec, cur);
    }

    void updateProfile(ProfileRecord rec, RecordCursor cur) {
        marketData.updateFromProfileRecord(rec, cur);
    }

    /**
     * Copies the underlying-level statistics into this quote; calculateCompositeValues recomputes
     * them for composites.
     */
    void updateUnderlying(final UnderlyingRecord rec, final RecordCursor cur) {
        marketData.setVolatilityContainer(rec.getVolatilityContainer(cur));
        put_call_ratio = rec.getPutCallRatio(cur);
        call_option_volume_index = rec.getCallVolumeIndex(cur);
        put_option_volume_index = rec.getPutVolumeIndex(cur);
        option_volume_index = rec.getOptionVolumeIndex(cur);
        strength_meter_price = rec.getStrengthMeterPrice(cur);
    }

    // Calculated stuff

    /**
     * Call update to update quotation after modification of underlying values (after
     * changing record values, or record reference).
     */
    public void update() {
        // Caches are reset first so that values computed during this update, and any getter
        // afterwards, use the new data.
        resetLazilyComputedFields();
        // A futures-spread composite takes the plain path and is priced from its own market data,
        // not from the legs' sums.
        if (isComposite() && !isFuturesSpread())
            calculateCompositeValues();
        else
            calculateSimpleValues();
        // Records the final bid, ask and last in the minimal-increment cache.
        checkPrecision(marketData.getBid(), marketData.getAsk(), marketData.getLast());
        // Coloring runs last because it reads the mark and the percent changes computed above.
        updateColoringAndBlinking();
    }

    /** Returns option pricing info suitable to compute option price in an arbitrage-free fashion. */
    public ArbFreeContext getArbFreeContext() {
        // getAndSet clears the flag and tells in one step whether a rebuild is due, so a context
        // is built once per reset.
        if (outdatedArbFree.getAndSet(false))
            arbFreeContext = createArbFreeContext();
        return arbFreeContext;
    }

    /** Returns actual quotations used in option pricing in Advanced theoprice mode. */
    public QuoteAndTrade getQuoteAndTrade() {
        return marketData.getQuoteAndTrade();
    }

    /** Returns parameters of a server-side theoretical price. */
    public TheoPrice getTheoPrice() {
        return marketData.getTheoPriceParameters();
    }

    public boolean isEuropean() {
        Instrument instrument = getInstrument();
        return instrument != null && instrument.isEuropeanOption();
    }

    /**
     * Without an instrument the shared empty context is returned and no lock is taken.
     */
    private ArbFreeContext createArbFreeContext() {
        Instrument instrument = getInstrument();
        if (instrument == null)
            return ArbFreeContext.EMPTY;

        // The builder reads marketData as its price provider while the lock is held, so record
        // writes under arbLock cannot interleave with that read.
        synchronized (arbLock) {// should be as short as possible

            return new ArbFreeContext.Builder()
                .setInstrument(instrument)
                .setPriceProvider(marketData)
                .build();
        }
    }

    public void setBid(double bid) {
        marketData.setBid(bid);
        checkPrecision(bid);
    }

    public void setFastBeta(double fastBeta) {
        marketData.setFastBeta(fastBeta);
    }

    public void setBidSize(double bid_size) {
        marketData.setBidSize(bid_size);
    }

    public void setBidExchange(char bidExchange) {
        marketData.setBidExchange(bidExchange);
    }

    public void setAsk(double ask) {
        marketData.setAsk(ask);
        checkPrecision(ask);
    }

    public void setAskSize(double ask_size) {
        marketData.setAskSize(ask_size);
    }

    public void setAskExchange(char askExchange) {
        marketData.setAskExchange(askExchange);
    }

    /**
     * Computes plain-quote values: both marks, the instrument price, intrinsic and the yesterday
     * baseline.
     */
    private void calculateSimpleValues() {
        Instrument instrument = getInstrument();
        double mark;

        // The instrument receives the new bid and ask before the mark is calculated from this
        // quote.
        if (instrument != null)
            instrument.updateBidAskPrices(marketData.getBid(), marketData.getAsk());

        mark = FullQuoteMarkPriceCalculator.calculate(OrderManagementSystem.TOS, this);
        marketData.setMark(mark);

        // The NG OMS mark is computed separately from the TOS mark on every update.
        marketData.setNgOmsMark(FullQuoteMarkPriceCalculator.calculate(OrderManagementSystem.NGOMS, this));

        if (instrument == null)
            return;
        // Only a valid mark of a symbol without an exchange part is pushed to the instrument as
        // its price.
        if (!Double.isNaN(mark) && SymbolUtil.getExchange(symbol) == '\0')
            instrument.setPrice(mark);

        calculateIntrinsic(instrument);

        // If there is no yesterdayPrice
        // than we assign the value Close.
        if (Double.isNaN(instrument.getYesterdayPrice()) && !Double.isNaN(getYesterdayClose()))
            instrument.setYesterdayPrice(getYesterdayClose());

        instrument_yesterday_price = instrument.getYesterdayPrice();
    }

    /**
     * Uses the quote the underlying symbol is mapped to; with no mapping (the quote itself), it
     * falls back to underlying_quote, which may be null.
     */
    private double calculateMappedUnderlyingPrice() {
        FullQuote mappedFullQuote = getMappedFullQuote();
        return FullQuoteMarkPriceCalculator.calculate(OrderManagementSystem.TOS,
            mappedFullQuote == this ? getBaseFullQuoteOrNull() : mappedFullQuote);
    }

    /**
     * Arb-free option price from the instrument, the server theo parameters, the current quote and
     * trade, and the mapped underlying's TOS mark.
     */
    public double getArbFreePrice() {
        return AdvancedTheoPriceProvider.getOptionPrice(
            getInstrument(),
            timingContext,
            getTheoPrice(),
            getQuoteAndTrade(),
            complexCoercedStrikeCalculator,
            calculateMappedUnderlyingPrice()
        );
    }

    /**
     * Options get intrinsic values against both of the root's marks; for non-options both fields
     * keep their previous values.
     */
    private void calculateIntrinsic(Instrument instrument) {
        if (instrument.isOption()) {
            FullQuote rootFullQuote = getBaseFullQuoteOrNull();
            // Intrinsic needs both a root quote and a strike calculator; without them both OMS
            // values become NaN.
            if (rootFullQuote == null || complexCoercedStrikeCalculator == null) {
                // without a root quote the intrinsic value is unknown
                intrinsic = Double.NaN;
                ngOmsIntrinsic = Double.NaN;
                return;
            }
            intrinsic = OptionInstrument.getIntrinsic(instrument, rootFullQuote.getMark(OrderManagementSystem.TOS), complexCoercedStrikeCalculator);
            ngOmsIntrinsic = OptionInstrument.getIntrinsic(instrument, rootFullQuote.getMark(OrderManagementSystem.NGOMS), complexCoercedStrikeCalculator);
        }
    }

    /**
     * UI-only lookup of the underlying quote: underlying_quote wins, otherwise the global quote
     * for the instrument's underlying symbol is used; the instrument must be non-null.
     */
    @Deprecated
    protected FullQuote dirtyGetBaseQuote(Instrument instrument) {
        /* FullQuote is aimed at UI, not at financial computations.
         * Use this method only for UI needs.
         */
        if (underlying_quote != null)
            return underlying_quote;
        return StaticAccess.getFullQuote(instrument.getUnderlyingSymbol());
    }

    /** Returns base {@link FullQuote} for calculation computation needs. */
    public FullQuote getBaseFullQuoteOrNull() {
        // Unlike dirtyGetBaseQuote, this never looks the quote up globally, so it returns null
        // until underlying_quote is assigned.
        return underlying_quote;
    }

    /**
     * Rebuilds composite values as weight-scaled sums of the legs, then forces fields to zero
     * where any leg reports zero.
     */
    private void calculateCompositeValues() {
        // Previous bid and ask are kept for the trend deltas passed at the end.
        double exBid = marketData.getBid();
        double exAsk = marketData.getAsk();
        // Zeroes all accumulators; it must run before the leg loop or sums would carry over from
        // the last update.
        initValues();
        double msum = 0;
        boolean is_bid_ask_0 = false;
        boolean is_last_0 = false;
        boolean is_high_low_0 = false;
        boolean is_open_0 = false;
        boolean is_close_0 = false;
        boolean is_hist_high_low_0 = false;
        double beta_numerator = 0;
        for (int i = 0; i < full_quotes.length; i++) {
            accumulateFullQuoteValues(i);

            FullQuote fq = full_quotes[i];
            double m = multipliers[i];
            // Each leg adds beta × last × weight when both are positive, otherwise NaN, which
            // makes the whole sum NaN; for example, betas 1.2 and 0.8 at lasts 50 and 20 with
            // weights 1 and -1 give 60 - 16 = 44.
            beta_numerator += fq.getBeta() > 0 &&
                fq.marketData.getLast() > 0 ? fq.getBeta() * fq.marketData.getLast() * m : Double.NaN;
            // msum is the signed weight sum; for example, weights 1 and -1 sum to 0.
            msum += m;
            // A zero on any single leg forces the matching composite field to zero below; for
            // example, one leg with last 0 makes the composite last and net change 0.
            is_last_0 |= fq.marketData.getLast() == 0;
            is_bid_ask_0 |= fq.marketData.getBid() == 0 && fq.marketData.getAsk() == 0;
            is_high_low_0 |= fq.marketData.getHigh() == 0 && fq.marketData.getLow() == 0;
            is_open_0 |= fq.marketData.getOpen() == 0;
            is_close_0 |= fq.marketData.getYesterdayClose() == 0;
            is_hist_high_low_0 |= fq.marketData.getHistoricalHigh() == 0 && fq.marketData.getHistoricalLow() == 0;
        }
        // Weighted sums become weighted averages by dividing by the signed weight sum; a zero sum,
        // as with weights 1 and -1, makes these NaN or infinite.
        put_call_ratio /= msum;
        // Option Volume
        call_option_volume_index /= msum;
        put_option_volume_index /= msum;
        option_volume_index /= msum;
        // Composite beta is the beta-weighted price sum over the composite's own last; continuing
        // the example, a composite last of 30 gives 44 / 30 ≈ 1.47, a zero numerator gives 0, and
        // a zero last gives NaN.
        beta_numerator = TosMath.round(beta_numerator);
        double beta_divisor = TosMath.round(marketData.getLast());
        marketData.setBeta(beta_numerator == 0 ? 0 : beta_divisor == 0 ? Double.NaN : beta_numerator / beta_divisor);
        // Rounding runs after the averages and before the zero overrides, so the forced zeros stay
        // exact.
        roundValues();
        if (is_bid_ask_0) {
            marketData.setBid(0.0);
            marketData.setAsk(0.0);
            marketData.setBidNetChange(0.0);
            marketData.setAskNetChange(0.0);
        }
        if (is_last_0) {
            marketData.setLast(0.0);
            marketData.setNetChange(0.0);
        }
        if (is_high_low_0) {
            marketData.setHigh(0.0);
            marketData.setLow(0.0);
        }
        if (is_open_0) {
            marketData.setOpen(0.0);
        }
        if (is_close_0) {
            marketData.setYesterdayClose(0.0);
        }
        if (is_hist_high_low_0) {
            marketData.setHistoricalHigh(0.0);
            marketData.setHistoricalLow(0.0);
        }
        // Only a one-leg reference inherits its leg's volatility container; multi-leg composites
        // get null.
        VolatilityContainer vc = full_quotes.length == 1 ? full_quotes[0].getVolatilityContainer() : null;
        marketData.setVolatilityContainer(vc);
        checkPrecision(marketData.getBid(), marketData.getAsk(), marketData.getLast());
        // The trend gets composite bid and ask deltas, as updateQuote does for plain quotes.
        quoteTrend.updateTrend(marketData.getBid() - exBid, marketData.getAsk() - exAsk);
    }

    private void accumulateFullQuoteValues(int i) {
        FullQuote fq = full_quotes[i];
        double m = multipliers[i];

        // Market data adds the leg's values scaled by the weight; a NaN in a leg propagates into
        // the matching sum.
        marketData.accumulate(fq.marketData, m);

        intrinsic += fq.intrinsic * m;
        ngOmsIntrinsic += fq.ngOmsIntrinsic * m;
        put_call_ratio += fq.put_call_ratio * m;
        // Option Volume
        call_option_volume_index += fq.call_option_volume_index * m;
        put_option_volume_index += fq.put_option_volume_index * m;
        option_volume_index += fq.option_volume_index * m;

        // The yesterday baseline is summed with the same weights, so getMarkChange compares like
        // with like.
        instrument_yesterday_price += fq.instrument_yesterday_price * m;
    }

    /**
     * Rounds the accumulated sums, which can carry floating-point residue from many scaled
     * additions.
     */
    private void roundValues() {
        marketData.roundValues();
        put_call_ratio = TosMath.round(put_call_ratio);
        // Option Volume
        call_option_volume_index = TosMath.round(call_option_volume_index);
        put_option_volume_index = TosMath.round(put_option_volume_index);
        option_volume_index = TosMath.round(option_volume_index);
        instrument_yesterday_price = TosMath.round(instrument_yesterday_price);
    }

    /**
     * Sets every accumulator to zero so that calculateCompositeValues can add leg contributions
     * from scratch.
     */
    private void initValues() {
        marketData.initValues();
        intrinsic = 0;
        ngOmsIntrinsic = 0;
        put_call_ratio = 0;
        // Option Volume
        call_option_volume_index = 0;
        put_option_volume_index = 0;
        option_volume_index = 0;
        instrument_yesterday_price = 0;
    }

    public TrendDirection getColoring(FullQuoteColoring coloringIndex) {
        return getColoring(coloringIndex, FullQuoteColoringMode.CLASSIC);
    }

    public TrendDirection getColoring(FullQuoteColoring coloringIndex, FullQuoteColoringMode mode) {
        // COLORING_NONE is always neutral and is never passed to the coloring manager.
        if (coloringIndex != FullQuoteColoring.COLORING_NONE)
            return coloringManager.getColoring(coloringIndex, mode).getColoringValue();
        else
            return TrendDirection.NEUTRAL;
    }

    public boolean isFieldBlinking(FullQuoteColoring coloringIndex) {
        // Size fields never blink on their own; their blinking is reported through the matching
        // bid or ask price field.
        if (coloringIndex == FullQuoteColoring.COLORING_NONE) {
            return false;
        } else if (coloringIndex == FullQuoteColoring.COLORING_BID_SIZE || coloringIndex == FullQuoteColoring.COLORING_ASK_SIZE) {
            // bid/ask size trigger blinking for bid/ask colors
            return false;
        } else if (coloringIndex == FullQuoteColoring.COLORING_BID) {
            return blinking.isBlinking(FullQuoteColoring.COLORING_BID) || blinking.isBlinking(FullQuoteColoring.COLORING_BID_SIZE);
        } else if (coloringIndex == FullQuoteColoring.COLORING_ASK) {
            return blinking.isBlinking(FullQuoteColoring.COLORING_ASK) || blinking.isBlinking(FullQuoteColoring.COLORING_ASK_SIZE);
        }
        return blinking.isBlinking(coloringIndex);
    }

    /**
     * Refreshes every colored field with its current value; last, bid, ask and sizes count as new
     * only when a trade or quote arrived since the previous refresh.
     */
    private void updateColoringAndBlinking() {
        updateColoringAndBlinking(FullQuoteColoring.COLORING_LAST, marketData.getLast(), needToUpdateTradeColoring);
        updateColoringAndBlinking(FullQuoteColoring.COLORING_NET_CHANGE, marketData.getNetChange());
        updateColoringAndBlinking(FullQuoteColoring.COLORING_PERCENT_CHANGE, getPercentChange());
        updateColoringAndBlinking(FullQuoteColoring.COLORING_BID, marketData.getBid(), needToUpdateQuoteColoring);
        updateColoringAndBlinking(FullQuoteColoring.COLORING_ASK, marketData.getAsk(), needToUpdateQuoteColoring);
        updateColoringAndBlinking(FullQuoteColoring.COLORING_BID_SIZE, marketData.getBidSize(), needToUpdateQuoteColoring);
        updateColoringAndBlinking(FullQuoteColoring.COLORING_ASK_SIZE, marketData.getAskSize(), needToUpdateQuoteColoring);
        updateColoringAndBlinking(FullQuoteColoring.COLORING_MARK, marketData.getMark());
        updateColoringAndBlinking(FullQuoteColoring.COLORING_BID_NET_CHANGE, marketData.getBidNetChange());
        updateColoringAndBlinking(FullQuoteColoring.COLORING_ASK_NET_CHANGE, marketData.getAskNetChange());
        updateColoringAndBlinking(FullQuoteColoring.COLORING_MARK_NET_CHANGE, getMarkChange(OrderManagementSystem.TOS));
        updateColoringAndBlinking(FullQuoteColoring.COLORING_BID_PERCENT_CHANGE, getPercentChange(OrderManagementSystem.TOS,
            QuotePriceType.BID));
        updateColoringAndBlinking(FullQuoteColoring.COLORING_ASK_PERCENT_CHANGE, getPercentChange(OrderManagementSystem.TOS,
            QuotePriceType.ASK));
        updateColoringAndBlinking(FullQuoteColoring.COLORING_MARK_PERCENT_CHANGE, getPercentChange(OrderManagementSystem.TOS,
            QuotePriceType.MARK));
        // The arrival flags are cleared only after all fields are processed, so each flag covers
        // every field that reads it.
        needToUpdateTradeColoring = false;
        needToUpdateQuoteColoring = false;
        isAnyFieldBlinking = blinking.isAnyFieldBlinking();
    }

    private void updateColoringAndBlinking(FullQuoteColoring coloringIndex, double value) {
        updateColoringAndBlinking(coloringIndex, value, true);
    }

    /**
     * The blinking tracker always sees the value, while the coloring manager also learns whether
     * it came from fresh data.
     */
    private void updateColoringAndBlinking(FullQuoteColoring coloringIndex, double value, boolean isNewQuote) {
        blinking.update(coloringIndex, value);
        coloringManager.update(coloringIndex, value, isNewQuote);
    }

    boolean isAnyFieldBlinking() {
        return isAnyFieldBlinking;
    }

    void resetBlinking() {
        // Clears the polled flag together with the tracker, so isAnyFieldBlinking stays false
        // until a later refresh finds a blinking field.
        isAnyFieldBlinking = false;
        blinking.resetBlinking();
    }

    long getUnsubscriptionTime() {
        return unsubscription_time;
    }

    /**
     * Zero means no recorded change; a non-zero value keeps the time of the last subscription
     * change.
     */
    void setUnsubscriptionTime(long unsubscription_time) {
        this.unsubscription_time = unsubscription_time;
    }

    /**
     * Returns <code>true</code> if this quote could contain outdated quotation
     * or no quotation at all. It is based on ask / bid sizes values only.
     *
     * @return true if this quote could contain old or snapshot quotation
     */
    public boolean isSnapshotOrStaleQuote() {
        // Judged only by quote sizes: both must be empty, so a quote with any size on either side
        // counts as live.
        return (Utils.isQuoteSizeEmpty(marketData.getAskSize()) && Utils.isQuoteSizeEmpty(marketData.getBidSize()));
    }

    @Override
    @NonNls
    public String toString() {
        return "FullQuote{" +
            "symbol='" + symbol + '\'' +
            ", last=" + marketData.getLast() +
            ", bid=" + marketData.getBid() +
            ", ask=" + marketData.getAsk() +
            '}';
    }

    public long getCurrentTime() {
        // Trading-time clock, used here as "now" for days to expiration.
        return TradingTime.getMillis();
    }

    public double dirtyGetInterestRate() {
        // A stored historical rate takes precedence; otherwise the global rate is used.
        if (!Double.isNaN(historical_interest_rate))
            return historical_interest_rate;

        return StaticAccess.getInterestRate();
    }

    public void setInterestRate(double interestRate) {
        this.historical_interest_rate = interestRate;
    }

    /**
     * Drops coloring, blinking, trend history and market data, then invalidates the lazy caches so
     * that nothing derived from the old data is served.
     */
    public void clear() {
        coloringManager.clear();
        blinking.clear();
        quoteTrend = new QuoteTrend(timingContext);
        marketData.reset();
        resetBlinking();
        resetLazilyComputedFields();
    }

    public double getMarkChange(OrderManagementSystem oms) {
        // Mark minus the yesterday baseline; for example, mark 10.5 against 10 gives 0.5, and a
        // NaN baseline gives NaN.
        return TosMath.round(getMark(oms) - instrument_yesterday_price);
    }

    public double getMarkPercentChange(OrderManagementSystem oms) {
        // Zero baseline gives NaN; otherwise, for example, 0.5 over 10 gives 0.05, a fraction
        // rather than a percent.
        return (instrument_yesterday_price == 0) ? Double.NaN :
            TosMath.round(getMarkChange(oms) / instrument_yesterday_price);
    }

    public void setIsFastBeta(boolean isFastBeta) {
        marketData.setFastBeta(isFastBeta);
    }

    public double getPercentInTheMoney(OrderManagementSystem oms) {
        // These three helpers need an instrument and read the underlying through
        // dirtyGetBaseQuote; without an instrument they return NaN.
        Instrument instrument = getInstrument();
        if (instrument == null)
            return Double.NaN;
        FullQuote root_full_quote = dirtyGetBaseQuote(instrument);
        return OptionInstrument.getPercentInTheMoney(oms, instrument, root_full_quote);
    }

    public double getPercentOutOfTheMoney(OrderManagementSystem oms) {
        Instrument instrument = getInstrument();
        if (instrument == null)
            return Double.NaN;
        FullQuote root_full_quote = dirtyGetBaseQuote(instrument);
        return OptionInstrument.getPercentOutOfTheMoney(oms, instrument, root_full_quote);
    }

    public double getMarkPercentUnderlying(OrderManagementSystem oms) {
        Instrument instrument = getInstrument();
        if (instrument == null)
            return Double.NaN;
        FullQuote root_full_quote = dirtyGetBaseQuote(instrument);
        // Compares this quote's mark with the root quote's price for the given OMS.
        return OptionInstrument.getMarkPercentUnderlying(oms, getMark(oms), root_full_quote);
    }

    public FullQuote getMappedFullQuote() {
        return getMappedFullQuote(null);
    }

    public FullQuote getMappedFullQuote(@Nullable FullQuoteCentral central) {
        // The mapping key is the instrument's underlying symbol, or this quote's own symbol when
        // no instrument is loaded.
        String underlyingSymbol = getInstrument() != null ? getInstrument().getUnderlyingSymbol() : getSymbol();
        String mappedSymbol = StaticAccess.getSymbolMapping(underlyingSymbol);
        // Without a mapping, the quote maps to itself.
        if (mappedSymbol == null)
            return this;
        // a futures root symbol is resolved to its active contract
        if (SymbolUtil.isFuturesSymbol(mappedSymbol) && SymbolUtil.getFuturesRootSymbol(mappedSymbol).equals(mappedSymbol)) {
            // A bare futures root is replaced by the reference symbol of the root's quote, which
            // names the active contract, before the final lookup.
            String activeContractSymbol = StaticAccess.getFullQuote(central, mappedSymbol).getRefSymbol();
            if (activeContractSymbol != null)
                mappedSymbol = activeContractSymbol;
        }
        // With a null central, the lookup goes through StaticAccess with no specific central.
        return StaticAccess.getFullQuote(central, mappedSymbol);
    }

    @NotNull
    public InstrumentMarketData getMarketData() {
        return marketData;
    }

    public ComplexCoercedStrikeCalculator getComplexCoercedStrikeCalculator() {
        return complexCoercedStrikeCalculator;
    }
}
