/*
 * Serves as the per-row model behind a quote display, wrapping a FullQuote that supplies live
 * market data (bid, ask, sizes, coloring, strength prices) while this class keeps row-level state:
 * market maker id, exchange, level II order and side flags, a template order, theoretical-price
 * adjustments and display flags. Theoretical prices come from a ClientTheoPriceCalculator chosen
 * at construction and are summed leg by leg with multipliers for composite quotes. Return on
 * capital lazily builds a reversed copy of the template order plus a pricing adapter that reads
 * prices through this entity on each call; setting a new template order discards that copy.
 * Equality and hashing rest on symbol, market maker id and level II order id, so one symbol can
 * back several distinct rows.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionInstrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.ui.user.TrendDirection;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.coloring.FullQuoteColoringMode;
import com.fenvetro.tos.ui.user.centrals.socialmetrics.SocialMetricsEntity;
import com.fenvetro.tos.ui.user.dashboard.TickValueCalculator;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.Exchanges;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ViewModel for {@link FullQuote}.
 *
 */
public class FullQuoteEntity implements FullQuoteEntitySupplier, LevelIIQuoteInfo {

    /**
     * Read once when the class loads; when true, every entity built through the two-argument
     * constructor gets the legacy calculator whatever quote it wraps.
     */
    private static final boolean USE_LEGACY_THEOPRICE_CALCULATOR = Boolean.getBoolean("use.legacy.theoprice.calculator"); //$NON-NLS-1$

    /**
     * Drops placeholder rows, such as those built from a null FullQuote, whose symbol is null or
     * empty.
     */
    public static final EntityFilter<FullQuoteEntity> NON_EMPTY_FILTER = quoteEntity -> !quoteEntity.isEmpty();

    /**
     * Taken from the quote at construction and never changed; setFullQuote rejects quotes with
     * another symbol, so this always matches fullQuote's symbol.
     */
    private final String symbol;
    /** Key */
    @NotNull
    private FullQuote fullQuote;
    @Nullable
    private FundamentalEntity fundamentalEntity;
    private String mmid;
    private char exchange;
    private OrderData templateOrder;
    private boolean showOptionMenu = true;
    private OrderData reverseOrder;
    private MarginablePricing pricing;
    private Instrument anchorInstrument;
    /**
     * NaN means no balance has been set.
     */
    private double balance = Double.NaN;
    private boolean hasWorkingOrders;
    private boolean isActiveFuture;
    private OrderData levelIIOrder;
    private boolean levelIIBid;
    private boolean levelIIAsk;
    /**
     * The theo adjustments stay at zero with DOLLAR mode until setTheoParameters is called, and
     * getTheoPrice reads them on every call.
     */
    private int theoDaysAdjustment;
    private double theoRootPriceAdjustment;
    private FullQuoteAdjustmentMode mode = FullQuoteAdjustmentMode.DOLLAR;
    private double theoVolatilityAdjustment;
    private SocialMetricsEntity socialMetrics = SocialMetricsEntity.NULL;
    private boolean useOrder;
    /**
     * Also serves as the chart value through getChartValue and setChartValue; NaN means unset.
     */
    private double fixedPrice = Double.NaN;
    private boolean disabled;
    private int ordinal;
    private ExpectedPriceRange epr;
    private TickValueCalculator tickValueCalculator;
    /**
     * Fixed at construction; the copy constructor does not copy it but picks a new one from the
     * new quote.
     */
    private ClientTheoPriceCalculator theoPriceCalculator;

    /**
     * While this is null, getUpper and getLower return NaN.
     */
    public void setEpr(ExpectedPriceRange epr) {
        this.epr = epr;
    }

    /**
     * Builds a fresh FullQuote for the symbol and wraps it with useOrder false.
     */
    public FullQuoteEntity(String symbol, TimingContext timingContext, ComplexCoercedStrikeCalculator coercedStrikeCalculator) {
        this(new FullQuote(symbol, timingContext, coercedStrikeCalculator));
    }
    public FullQuoteEntity(@Nullable FullQuote fullQuote, boolean useOrder) {
        // The legacy calculator is also used for a null quote, because the UI calculator needs the
        // quote's coerced strike calculator.
        this(fullQuote, useOrder, USE_LEGACY_THEOPRICE_CALCULATOR || fullQuote == null
                ? new LegacyTheoPriceCalculator()
                : new UITheoPriceCalculator(fullQuote.getComplexCoercedStrikeCalculator()));
    }

    public FullQuoteEntity(@Nullable FullQuote fullQuote, boolean useOrder, ClientTheoPriceCalculator theoPriceCalculator) {
        // A null quote becomes a placeholder with a null symbol, so isEmpty returns true and
        // NON_EMPTY_FILTER removes the row.
        if (fullQuote == null) {
            // empty placeholder quote without symbol
            fullQuote = new FullQuote((String) null, null, null);
        }
        this.symbol = fullQuote.getSymbol();
        this.fullQuote = fullQuote;
        this.useOrder = useOrder;
        this.theoPriceCalculator = theoPriceCalculator;
    }

    /**
     * Rewraps a new quote while keeping row state from fqe; symbol, calculator and quote come from
     * fq, and fundamentalEntity, showOptionMenu, disabled, socialMetrics, tickValueCalculator and
     * the ROC pricing adapter keep their defaults.
     */
    public FullQuoteEntity(FullQuoteEntity fqe, FullQuote fq) {
        this(fq);
        //excluding fullQuote here!
        this.mmid = fqe.mmid;
        this.exchange = fqe.exchange;
        this.templateOrder = fqe.templateOrder;
        this.reverseOrder = fqe.reverseOrder;
        this.anchorInstrument = fqe.anchorInstrument;
        this.balance = fqe.balance;
        this.hasWorkingOrders = fqe.hasWorkingOrders;
        this.isActiveFuture = fqe.isActiveFuture;
        this.levelIIOrder = fqe.levelIIOrder;
        this.levelIIAsk = fqe.levelIIAsk;
        this.levelIIBid = fqe.levelIIBid;
        this.theoDaysAdjustment = fqe.theoDaysAdjustment;
        this.theoRootPriceAdjustment = fqe.theoRootPriceAdjustment;
        this.mode = fqe.mode;
        this.theoVolatilityAdjustment = fqe.theoVolatilityAdjustment;
        this.useOrder = fqe.useOrder;
        this.fixedPrice = fqe.fixedPrice;
        this.ordinal = fqe.ordinal;
        this.epr = fqe.epr;

    }

    public FullQuoteEntity(FullQuote fullQuote) {
        this(fullQuote, false);
    }

    @Override
    @NonNls
    public String toString() {
        return "FullQuoteEntity{" + symbol + "}";
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    public List<String> getCompositeSymbols() {
        return fullQuote.getCompositeSymbols();
    }

    @NotNull
    public FullQuote getFullQuote() {
        return fullQuote;
    }

    public boolean isStock() {
        // False when the quote has no instrument, which includes composite quotes whose instrument
        // is null.
        return fullQuote.getInstrument() != null && fullQuote.getInstrument().getType() == InstrumentType.STOCK;
    }

    public void setFullQuote(@NotNull FullQuote fullQuote) throws IllegalArgumentException {
        // Objects.equals lets a placeholder with a null symbol accept another quote whose symbol
        // is also null.
        if (!Objects.equals(symbol, fullQuote.getSymbol())) {
            throw new IllegalArgumentException();
        }
        this.fullQuote = fullQuote;
    }

    public FundamentalEntity getFundamentalEntity() {
        return fundamentalEntity;
    }

    public void setFundamentalEntity(FundamentalEntity fundamentalEntity) {
        this.fundamentalEntity = fundamentalEntity;
    }

    public String getMMID() {
        return mmid;
    }

    public void setMMID(String mmid) {
        this.mmid = mmid;
    }

    /**
     * Level II rows are the ones given a market maker id.
     */
    public boolean isLevelIIQuote() {
        return mmid != null;
    }

    @Override
    public double getAsk() {
        return fullQuote.getAsk();
    }

    @Override
    public double getBid() {
        return fullQuote.getBid();
    }

    @Override
    public double getAskSize() {
        return fullQuote.getAskSize();
    }

    @Override
    public double getBidSize() {
        return fullQuote.getBidSize();
    }

    @Override
    public char getExchange() {
        return exchange;
    }

    public void setExchange(char exchange) {
        this.exchange = exchange;
    }

    /**
     * Returns the order that is treated as a template for building new orders.
     */
    public OrderData getTemplateOrder() {
        return templateOrder;
    }

    /**
     * Sets the order that is treated as a template for building new orders.
     */
    public void setTemplateOrder(OrderData templateOrder) {
        this.templateOrder = templateOrder;
        // The reversed order is built from the template, so it is dropped here and getROC rebuilds
        // it from the new template.
        clearReverseOrder();
    }

    /**
     * Returns whether option quote menu is to be shown for this quote.
     */
    public boolean isShowOptionMenu() {
        return showOptionMenu;
    }

    /**
     * Sets whether option quote menu is to be shown for this quote.
     */
    public void setShowOptionMenu(boolean showOptionMenu) {
        this.showOptionMenu = showOptionMenu;
    }


    private void clearReverseOrder() {
        reverseOrder = null;
    }

    public Instrument getAnchorInstrument() {
        // An explicit anchor takes priority; otherwise a single quote anchors on its own
        // instrument and a composite has none.
        return anchorInstrument != null ? anchorInstrument :
                fullQuote.isComposite() ? null : fullQuote.getInstrument();
    }

    public void setAnchorInstrument(Instrument anchorInstrument) {
        this.anchorInstrument = anchorInstrument;
    }

    public double getBalance() {
        return balance;
    }

    public void setTheoParameters(int theoDaysAdjustment, double theoRootPriceAdjustment, FullQuoteAdjustmentMode mode,
                           double theoVolatilityAdjustment) {
        this.theoDaysAdjustment = theoDaysAdjustment;
        this.theoRootPriceAdjustment = theoRootPriceAdjustment;
        this.theoVolatilityAdjustment = theoVolatilityAdjustment;
        this.mode = mode;
    }

    /**
     * Shares storage with fixedPrice, so setting either one changes both.
     */
    public double getChartValue() {
        return getFixedPrice();
    }

    public void setChartValue(double chartValue) {
        setFixedPrice(chartValue);
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public double getTheoPriceAdjustment(OrderManagementSystem oms) {
        // Mark minus theoretical price, e.g. a mark of 2.50 and a theo price of 2.30 give 0.20.
        return fullQuote.getMark(oms) - getTheoPrice(oms);
    }

    public double getTheoPrice(OrderManagementSystem oms) {
        // A composite sums each leg's theo price times its multiplier, with the same adjustments
        // on every leg; e.g. legs at 3.0 and 1.2 with multipliers 1 and -1 give 1.8.
        if (fullQuote.isComposite()) {
            FullQuote[] full_quotes = fullQuote.getFullQuotes();
            double[] multipliers = fullQuote.getMultipliers();
            double result = 0;
            for (int i = 0; i < full_quotes.length; i++)
                result += getTheoPrice(oms, full_quotes[i], theoDaysAdjustment, theoRootPriceAdjustment, mode, theoVolatilityAdjustment) * multipliers[i];
            return result;
        } else {
            return getTheoPrice(oms, fullQuote, theoDaysAdjustment, theoRootPriceAdjustment, mode, theoVolatilityAdjustment);
        }
    }

    public double getROR(OrderManagementSystem oms) {
        // NaN when there is no template order or its spread does not qualify.
        if (!isSubjectToReturnAnalysis()) {
            return Double.NaN;
        }
        final double strike1 = templateOrder.getLeg(0).getInstrument().getStrike();
        // A single-leg template passes 0 as the second strike.
        double strike2 = (templateOrder.getLegsCount() > 1) ? templateOrder.getLeg(1).getInstrument().getStrike() : 0;
        return OptionInstrument.getROR(oms, strike1, strike2, fullQuote);
    }

    public double getROC(OrderManagementSystem oms) {
        if (!isSubjectToReturnAnalysis()) {
            return Double.NaN;
        }

        // Built once per template: a similar order with reversed quantity, plus a pricing adapter
        // that reads this entity's current quote, so later setFullQuote calls are reflected
        // without rebuilding.
        if (reverseOrder == null) {
            reverseOrder = templateOrder.createNewSimilarOrder();
            reverseOrder.reverseQuantity();
            pricing = new TemplateOrderPricing(this);
        }

        return OrderData.getReturnOnCapital(oms, fullQuote, pricing, reverseOrder, fullQuote.getComplexCoercedStrikeCalculator());
    }

    private boolean isSubjectToReturnAnalysis() {
        if (templateOrder == null) {
            return false;
        }

        // && binds tighter than ||, so a vertical always qualifies and a single qualifies only
        // when OptionInstrument accepts its first leg.
        return templateOrder.getSpread() == Spread.VERTICAL ||
                templateOrder.getSpread() == Spread.SINGLE &&
                        OptionInstrument.isSubjectToReturnAnalysis(templateOrder.getLeg(0).getInstrument());
    }

    private double getTheoPrice(OrderManagementSystem oms, FullQuote fullQuote, double theoDaysAdjustment, double theoRootPriceAdjustment, FullQuoteAdjustmentMode mode, double theoVolatilityAdjustment) {
        return theoPriceCalculator.getTheoPrice(oms, fullQuote, theoDaysAdjustment, theoRootPriceAdjustment, mode, theoVolatilityAdjustment);
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public boolean hasWorkingOrders() {
        return hasWorkingOrders;
    }

    public void setWorkingOrders(boolean hasWorkingOrders) {
        this.hasWorkingOrders = hasWorkingOrders;
    }

    @Override
    public boolean isActiveFuture() {
        return isActiveFuture;
    }

    public void setActiveFuture(boolean activeFuture) {
        isActiveFuture = activeFuture;
    }

    public TickValueCalculator getTickValueCalculator() {
        return tickValueCalculator;
    }

    public void setTickValueCalculator(TickValueCalculator tickValueCalculator) {
        this.tickValueCalculator = tickValueCalculator;
    }

    @Override
    public OrderData getLevelIIOrder() {
        return levelIIOrder;
    }

    public void setLevelIIOrder(OrderData levelIIOrder) {
        this.levelIIOrder = levelIIOrder;
    }

    @Override
    public boolean isLevelIIBid() {
        return levelIIBid;
    }

    void setLevelIIBid(boolean levelIIBid) {
        this.levelIIBid = levelIIBid;
    }

    @Override
    @NonNls
    public String getExchangeName() {
        // A market maker id, when set, is shown instead of the exchange name.
        if (mmid != null) {
            return mmid;
        }
        final @NonNls String name = Exchanges.getExchangeName(symbol, SymbolUtil.getExchange(symbol));
        // The "BEST" pseudo-exchange shows as empty on level II bid or ask rows and as "COMPOSITE"
        // elsewhere.
        if ("BEST".equals(name)) 
        { //$NON-NLS-1$
            return isLevelIIBid() || isLevelIIAsk() ? "" : "COMPOSITE"; //$NON-NLS-1$//$NON-NLS-2$
        }
        return name;
    }

    @Override
    public TrendDirection getColoring(FullQuoteColoring coloringIndex, FullQuoteColoringMode mode) {
        return fullQuote.getColoring(coloringIndex, mode);
    }

    @Override
    public TrendDirection getColoring(FullQuoteColoring coloringIndex) {
        return fullQuote.getColoring(coloringIndex);
    }

    @Override
    public boolean isFieldBlinking(FullQuoteColoring coloringIndex) {
        return fullQuote.isFieldBlinking(coloringIndex);
    }

    @Override
    public boolean isLevelIIAsk() {
        return levelIIAsk;
    }

    void setLevelIIAsk(boolean levelIIAsk) {
        this.levelIIAsk = levelIIAsk;
    }

    public double getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(double fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Strength getStrength() {
        // The strength meter price plays the old close and the last price the current close.
        return Strength.getValue(fullQuote.getStrengthMeterPrice(), fullQuote.getLast());
    }

    public String getStrengthTooltip() {
        return Strength.getTooltip(fullQuote.getStrengthMeterPrice(), fullQuote.getLast());
    }

    public Double getStrengthDoubleValue() {
        // Same cases Strength reports as NA, plus a zero last price; NEGATIVE_INFINITY makes
        // unavailable rows rank below any real ratio.
        if (!Double.isNaN(fullQuote.getStrengthMeterPrice()) &&
                !Double.isNaN(fullQuote.getLast()) && fullQuote.getLast() != 0.0) {
            return Strength.getDoubleValue(fullQuote.getStrengthMeterPrice(), fullQuote.getLast());
        }
        return Double.NEGATIVE_INFINITY;
    }

    public boolean isEmpty() {
        return symbol == null || symbol.isEmpty();
    }

    @Override
    public int hashCode() {
        // Exchange is left out of the hash but compared in equals, which still keeps equal
        // entities at equal hash codes.
        return (symbol == null ? 0 : symbol.hashCode())
                ^ (mmid == null ? 0 : mmid.hashCode())
                ^ (levelIIOrder == null ? 0 : TosMath.hashCodeForLong(levelIIOrder.getOrderId()));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FullQuoteEntity)) {
            return false;
        }
        // Only symbol, mmid, exchange and level II order id count; two entities with the same key
        // but different quotes or flags are equal.
        FullQuoteEntity other = (FullQuoteEntity) obj;

        // levelIIOrder references may differ, so orders are compared by ID
        return (symbol == other.symbol || (symbol != null && symbol.equals(other.symbol))) &&
                (mmid == other.mmid || (mmid != null && mmid.equals(other.mmid))) &&
                exchange == other.exchange &&
                (levelIIOrder == other.levelIIOrder ||
                        (levelIIOrder != null && other.levelIIOrder != null
                                && levelIIOrder.getOrderId() == other.levelIIOrder.getOrderId()));
    }

    public boolean useOrder() {
        return useOrder;
    }

    public boolean isCompositeInstrument() {
        return fullQuote != null && fullQuote.isComposite();
    }

    public double getUpper() {
        return epr == null ? Double.NaN : epr.getUpper();
    }

    public double getLower() {
        return epr == null ? Double.NaN : epr.getLower();
    }

    @Override
    public FullQuoteEntity getFullQuoteEntity(int offset) {
        // The offset is ignored because this entity supplies only itself.
        return this;
    }

    public SocialMetricsEntity getSocialMetrics() {
        return socialMetrics;
    }

    void setSocialMetrics(SocialMetricsEntity socialMetrics) {
        this.socialMetrics = socialMetrics;
    }

    /**
     * Buckets the relative change between an older price and the current one into a trend, with a
     * localized name and an icon.
     */
    public enum Strength {


        NA(Numeric.N_A, null),
        DOWNTREND(LocalizerHook.getString_u("userbase.centrals.quotes.Constants.Downtrend", "Downtrend"), TrendDirection.DOWN),//$NON-NLS-1$//$NON-NLS-2$
        RANGE_BOUND(LocalizerHook.getString_u("userbase.centrals.quotes.Constants.RangeBound", "Range Bound"), //$NON-NLS-1$//$NON-NLS-2$
                TrendDirection.NEUTRAL),
        UPTREND(LocalizerHook.getString_u("userbase.centrals.quotes.Constants.Uptrend", "Uptrend"), TrendDirection.UP);//$NON-NLS-1$//$NON-NLS-2$

        /**
         * The bounds are ±10% and inclusive for RANGE_BOUND: from 50, a current 56 gives 0.12
         * (UPTREND), 47 gives -0.06 (RANGE_BOUND) and 44 gives -0.12 (DOWNTREND).
         */
        private static final double UPPER_BOUND = 0.1;
        private static final double LOWER_BOUND = -0.1;
        private static final String TOOLTIP_PATTERN = LocalizerHook.getString_u("userbase.centrals.quotes.Strength.TooltipPattern",
                "price change over 3 weeks: ");//$NON-NLS-1$
        public static final String NOT_AVAILABLE = LocalizerHook.getString_u("userbase.centrals.quotes.Strength.NotAvailable", "not available");//$NON-NLS-1$//$NON-NLS-2$

        private final String name;
        private final Icon icon;

        Strength(String name, TrendDirection trendDirection) {
            this.name = name;
            // Each constant fetches its icon once when the enum initializes; NA passes a null
            // direction.
            this.icon = StrengthMeterIconsCache.getIcon(trendDirection);
        }

        @Override
        public String toString() {
            return name;
        }

        public Icon getIcon() {
            return icon;
        }

        private static Strength getValue(double oldClosePrice, double currentClosePrice) {
            if (Double.isNaN(oldClosePrice) || Double.isNaN(currentClosePrice)) {
                return NA;
            } else if (oldClosePrice == 0) {
                return NA;
            } else {
                double value = getDoubleValue(oldClosePrice, currentClosePrice);
                if (value < LOWER_BOUND) {
                    return DOWNTREND;
                } else if (value <= UPPER_BOUND) {
                    return RANGE_BOUND;
                } else {
                    return UPTREND;
                }
            }
        }

        private static String getTooltip(double oldClosePrice, double currentClosePrice) {
            String percentString;
            // Same conditions that make getValue return NA, shown as the localized "not available"
            // text.
            if (Double.isNaN(oldClosePrice) || Double.isNaN(currentClosePrice) || oldClosePrice == 0) {
                percentString = NOT_AVAILABLE;
            } else {
                percentString = CommonFormatters.formatPercent(getDoubleValue(oldClosePrice, currentClosePrice));
            }
            return TOOLTIP_PATTERN + percentString;
        }

        private static double getDoubleValue(double oldClosePrice, double currentClosePrice) {
            // Fractional change, not percent: 40 to 44 gives 0.1.
            return ((currentClosePrice - oldClosePrice) / oldClosePrice);
        }

    }

    /**
     * Prices are read through the entity on each call rather than captured, so they follow quote
     * replacements and live updates.
     */
    private static class TemplateOrderPricing implements MarginablePricing {

        private final FullQuoteEntity fqe;

        private TemplateOrderPricing(FullQuoteEntity fqe) {
            this.fqe = fqe;
        }

        @Override
        public int getComponentCount() {
            FullQuote fq = fqe.getFullQuote();
            // A composite has one component per leg quote; a single quote counts as one.
            return fq.isComposite() ? fq.getFullQuotes().length : 1;
        }

        @Override
        public double getUnderlyingPrice() {
            FullQuote fq = fqe.getFullQuote();
            // For a composite the underlying is taken from the first leg; a missing instrument
            // gives NaN.
            Instrument instrument = fq.isComposite() ? fq.getFullQuotes()[0].getInstrument() : fq.getInstrument();
            return instrument == null ? Double.NaN : instrument.getUnderlyingInstrument().getPrice();
        }

        @Override
        public double getComponentPrice(int component_index) {
            FullQuote fq = fqe.getFullQuote();
            // The index selects a leg of a composite and is ignored for a single quote.
            Instrument instrument = fq.isComposite() ? fq.getFullQuotes()[component_index].getInstrument() : fq.getInstrument();
            return instrument == null ? Double.NaN : instrument.getPrice();
        }

    }

}
