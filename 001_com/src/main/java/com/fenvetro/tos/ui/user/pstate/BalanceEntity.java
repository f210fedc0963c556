/*
 * Wraps one or more Balance rows, either a single position or an aggregate or subtotal of several
 * legs, and derives the values a position table shows: summed quantities, weighted prices,
 * currency-converted value and P/L, Greeks and a shared order id. updateBalances is the main entry
 * point. It swaps in new balances, beta prices and position, resets both price dividers to the
 * summed quantity, clears the cached order id, and rebuilds the currency and forex helper. Money
 * sums go through CurrencySumCalculator into the entity currency. Weighted prices divide by the
 * price dividers, which setPriceDividers can override and which then also switches on DV
 * multiplication per leg.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.analysis.AnalysisAdjustedVolatilityCalculator;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalyseMode;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;
import com.fenvetro.tos.ui.user.util.multicurrency.CurrencySumCalculator;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.multicurrency.CurrencyUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The supporting class to display position balances in the UI table.
 */
public class BalanceEntity implements AggregatedEntity, GreeksEntity, PositionStatementEntity {

    /**
     * Localized short type labels returned by getType for a single-balance entity.
     */
    private static final String STK = LocalizerHook.getString_u("userbase.pstate.BalanceEntity.Stk", "STK");
    private static final String OPT = LocalizerHook.getString_u("userbase.pstate.BalanceEntity.Opt", "OPT");
    private static final String FUT = LocalizerHook.getString_u("userbase.pstate.BalanceEntity.Fut", "FUT");
    private static final String IND = LocalizerHook.getString_u("userbase.pstate.BalanceEntity.Ind", "IND");
    private static final String OTH = LocalizerHook.getString_u("userbase.pstate.BalanceEntity.Oth", "OTH");
    private static final String BND = LocalizerHook.getString_u("userbase.pstate.BalanceEntity.Bnd", "BND");
    private static final String FND = LocalizerHook.getString_u("userbase.pstate.BalanceEntity.Fnd", "FND");
    private static final String FX = LocalizerHook.getString_u("userbase.pstate.BalanceEntity.Fx", "FX");
    /**
     * Zero-length array used as the starting beta prices, so getBetaPrices returns an empty array
     * rather than null before the first updateBalances.
     */
    public static final double[] EMPTY_PRICES = new double[0];
    /**
     * Set only by updateCurrency, so it stays null until setAccount or updateBalances has run;
     * every CurrencySumCalculator below converts into this currency.
     */
    protected Currency currency;
    private final BetaWeightingModel betaModel;
    private final PositionsSubgroup subgroup;
    @Nullable
    private final Function<String, @Nullable FullQuoteEntity> fullQuoteEntityFunction;
    /**
     * Supplied by setAnalysisParameters; getSimulatedYield reads element 0, so it must be set with
     * at least one entry before that call.
     */
    private AnalysisParameters[] parameters;
    private final CurrencyConverter currencyConverter;
    private Position position;
    private Account account;
    private int markItmDays;
    private boolean aggregate;
    private boolean subtotal;
    private boolean hideBalance;
    private boolean selected;
    private int drawColorIndex;
    /**
     * Cache for getOrderID: -1 means not yet computed, 0 means no single shared grouping order.
     * updateBalances resets it to -1.
     */
    private long orderId = -1;
    private double simulatedDelta;
    /**
     * Divisor for the weighted mark price, weighted mark change and cost-basis price.
     * updateBalances resets it to the summed quantity, and setPriceDividers can override it.
     */
    private double priceDivider = 1.0;
    /**
     * Divisor used only by getOpenPrice, kept separate so open and mark prices can be scaled
     * differently.
     */
    private double openPriceDivider = priceDivider;
    /**
     * When true, each leg's weighted price term is also multiplied by its instrument DV. Only
     * setPriceDividers turns it on, and updateBalances does not turn it off.
     */
    private boolean multiplyLegsOnDV;
    private String aggregateDescription;
    /**
     * Helper used for forex P/L; rebuilt whenever the account or the balances change.
     */
    private ForexPositionEntity forexPositionEntity = ForexPositionEntity.EMPTY;
    private boolean analysisModeEditable = true;
    /**
     * Lazily computed by getVolatilityMode and kept until setVolatilityMode replaces it.
     */
    private VolatilityMode volatilityMode;

    /**
     * Legs shown by this row. Many getters return NaN when the list is empty, and several index it
     * in parallel with betaPrices.
     */
    private List<Balance> balances = Collections.emptyList();
    private double[] betaPrices = EMPTY_PRICES;

    /**
     * Entity with no account, no beta weighting, an undefined subgroup and no quote lookup;
     * without an account, getNetLiq returns 0 and getValue keeps futures cash value in the sum.
     */
    public BalanceEntity(CurrencyConverter currencyConverter) {
        this(null, currencyConverter);
    }

    /**
     * Without a beta model, getDelta and getGamma sum raw leg values and ignore betaPrices.
     */
    public BalanceEntity(Account account, CurrencyConverter currencyConverter) {
        this(account, currencyConverter, null);
    }

    public BalanceEntity(Account account, CurrencyConverter currencyConverter, BetaWeightingModel betaModel) {
        this(account, currencyConverter, betaModel, PositionsSubgroup.UNDEFINED, null);
    }

    /**
     * Instantiates a new entity
     *
     * @param account                           The account to retrieve data from
     * @param currencyConverter                 The current currency converter
     * @param betaModel                         The beta-weighting data model
     * @param subgroup                          The positions subgroup
     * @param fullQuoteEntityFunction symbol -> FullQuoteEntity
     */
    public BalanceEntity(Account account, CurrencyConverter currencyConverter, BetaWeightingModel betaModel,
        PositionsSubgroup subgroup, @Nullable Function<String, @Nullable FullQuoteEntity> fullQuoteEntityFunction) {
        this.account = account;
        this.currencyConverter = currencyConverter;
        this.betaModel = betaModel;
        this.subgroup = subgroup;
        this.fullQuoteEntityFunction = fullQuoteEntityFunction;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    public PositionsSubgroup getPositionsSubgroup() {
        return subgroup;
    }

    /**
     * Falls back to resolving the currency from the balances alone, passing null for the summary,
     * when no account is attached.
     */
    protected void updateCurrency() {
        currency = CurrencyUtil.findEntityCurrency(balances, account != null ? account.getSummary() : null);
    }

    public OrderData getOrderData() {
        return null;
    }

    public void setAggregate(boolean aggregate) {
        this.aggregate = aggregate;
    }

    @Override
    public boolean isAggregate() {
        return aggregate;
    }

    @Override
    public boolean isSubtotal() {
        return subtotal;
    }

    /**
     * Setting subtotal also sets aggregate to the same value, so clearing subtotal clears
     * aggregate too.
     */
    public void setSubtotal(boolean is_subtotal) {
        subtotal = is_subtotal;
        setAggregate(is_subtotal);
    }

    public boolean isHideBalance() {
        return hideBalance;
    }

    public void setHideBalance(boolean hideBalance) {
        this.hideBalance = hideBalance;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Currency and the forex helper both depend on the account, so both are recomputed here.
     */
    public void setAccount(Account account) {
        this.account = account;
        updateCurrency();
        updateForexPositionEntity();
    }

    private void updateForexPositionEntity() {
        // Gives the forex helper a one-element set holding the current position, or null when
        // there is none.
        forexPositionEntity = ForexPositionEntity.getInstance(account, currencyConverter, position == null ? null : Collections.singleton(position), this);
    }

    /**
     * Sets aggregate entity description.
     *
     * @param descripton aggregate entity desctiption
     */
    public void setAggregateDescription(String descripton) {
        aggregateDescription = descripton;
    }

    public String getAggregateDescription() {
        return aggregateDescription;
    }

    public boolean isAnalysisModeEditable() {
        return analysisModeEditable;
    }

    public void setAnalysisModeEditable(boolean editable) {
        analysisModeEditable = editable;
    }

    public void setMarkITM(int markItmDays) {
        this.markItmDays = markItmDays;
    }

    public List<Balance> getBalances() {
        return balances;
    }

    public double[] getBetaPrices() {
        return betaPrices;
    }

    public Position getPosition() {
        return position;
    }

    /**
     * Order matters: the dividers are taken from getBalance after the new list is stored. For legs
     * of 100 and -40, both dividers become 60. newBetaPrices must have at least one entry per
     * balance when a beta model is set, since getDelta and getGamma index it by leg position.
     */
    public void updateBalances(List<Balance> newBalances, double[] newBetaPrices, Position position) {
        this.balances = newBalances;
        this.betaPrices = newBetaPrices;
        this.position = position;
        priceDivider = getBalance();
        openPriceDivider = priceDivider;
        orderId = -1;
        updateCurrency();
        updateForexPositionEntity();
    }

    /**
     * Net signed quantity across legs, for example 100 + (-40) = 60; NaN for an empty list rather
     * than 0.
     */
    public double getBalance() {
        if (balances.isEmpty())
            return Double.NaN;
        double balance = 0;
        for (Balance trade : balances)
            balance += trade.getBalance();
        return balance;
    }

    public double getDV() {
        // Uses the first leg's instrument, which is only non-null for subtotals or single
        // non-aggregate rows; otherwise the DV defaults to 1.
        Instrument ins = getInstrument(0);
        return ins != null ? ins.getDV() : 1;
    }

    /**
     * Quantity-weighted average of increment-rounded open prices. For legs of 100 at 10.00 and 50
     * at 12.00 with divider 150: (1000 + 600) / 150 = 10.67. With a zero divider, for instance a
     * flat net position, it returns the plain sum of rounded prices. Any leg without an instrument
     * gives NaN.
     */
    public double getOpenPrice() {
        if (balances.isEmpty())
            return Double.NaN;
        double open_price = 0;

        for (Balance trade : balances) {
            Instrument ins = trade.getInstrument();
            if (ins == null)
                return Double.NaN;
            double dv_multiplier = multiplyLegsOnDV ? ins.getDV() : 1;

            double rounded_open_price = PriceIncrementsUtil.roundPrice(trade.getOpenPrice(), ins);
            open_price += (openPriceDivider == 0) ? rounded_open_price : trade.getBalance() * rounded_open_price * dv_multiplier;
        }
        return openPriceDivider == 0 ? open_price : open_price / openPriceDivider;
    }

    /**
     * Same weighting as getOpenPrice, but it uses the unrounded cost-basis price of each leg and
     * divides by priceDivider instead of openPriceDivider.
     */
    public double getCostBasisPrice() {
        if (balances.isEmpty())
            return Double.NaN;
        double open_price = 0;

        for (Balance trade : balances) {
            Instrument ins = trade.getInstrument();
            if (ins == null)
                return Double.NaN;
            double dv_multiplier = multiplyLegsOnDV ? ins.getDV() : 1;
            open_price += (priceDivider == 0) ? trade.getCostBasisPrice() : trade.getBalance() * trade.getCostBasisPrice() * dv_multiplier;
        }
        return priceDivider == 0 ? open_price : open_price / priceDivider;
    }

    public double getValue() {
        return getValue(InstrumentPricing.DEFAULT);
    }

    /**
     * Each leg's value is added through the calculator together with its Balance, so every amount
     * is converted into the entity currency before it is summed.
     */
    public double getValue(InstrumentPricing pricing) {
        if (balances.isEmpty())
            return Double.NaN;

        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Balance trade : balances) {
            calc.add(trade.getValue(pricing), trade);
            if (account != null) // futures cash value is excluded only when an account is attached
                calc.add(-trade.getFuturesCashValue(), trade);
        }
        return calc.getResult();
    }

    /**
     * Unlike most getters there is no empty-list NaN guard; the result is whatever the calculator
     * reports with nothing added. The backward loop visits every leg once.
     */
    public double getOpenCost() {
        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (int i = balances.size(); --i >= 0;)
            calc.add(balances.get(i).getOpenCost(), balances.get(i));
        return calc.getResult();
    }

    /**
     * Absolute open costs are summed so long and short legs do not cancel: +500 and -300 give 800,
     * while getOpenCost gives 200.
     */
    public double getAbsCost() {
        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Balance bal : balances)
            calc.add(Math.abs(bal.getOpenCost()), bal);
        return calc.getResult();
    }

    /**
     * Subtotal rows report their first leg's instrument. Other rows report one only when there is
     * exactly one balance and the row is not an aggregate; multi-leg and aggregate rows get null.
     */
    public Instrument getInstrument() {
        return (isSubtotal() && !balances.isEmpty())
            ? balances.get(0).getInstrument() :
            (balances.size() == 1 && !isAggregate()) ? balances.get(0).getInstrument() : null;
    }

    /**
     * For subtotals, offset indexes into the balances and must be within range. For single rows,
     * only offset 0 is valid.
     */
    public Instrument getInstrument(int offset) {
        return (isSubtotal() && !balances.isEmpty()) ?
            balances.get(offset).getInstrument() :
            (balances.size() == 1 && !isAggregate()) ? balances.get(offset).getInstrument() : null;
    }

    @Override
    public String getSymbol() {
        Instrument ins = getInstrument();
        // Rows without a single instrument get an empty symbol, which getFullQuoteEntity treats as
        // having no quote.
        return ins == null ? "" : ins.getSymbol();
    }

    public String getSymbol(int offset) {
        Instrument ins = getInstrument(offset);
        return ins == null ? "" : ins.getSymbol();
    }

    public boolean hasWorkingOrders() {
        for (Balance balance : balances)
            if (balance.hasWorkingOrders())
                return true;
        return false;
    }

    /**
     * Only single-balance entities can show the warning.
     */
    public boolean isShowExpirationWarning() {
        if (balances.size() != 1)
            return false;

        Balance balance = balances.get(0);
        return isShowExpirationWarning(balance, markItmDays);
    }

    /**
     * Warns for a non-zero option position that is not out of the money when days to expiration
     * minus one is below markItmDays. With markItmDays 3, 3 days left gives 2 < 3 and warns, while
     * 4 days gives 3 and does not. Requires a non-null instrument.
     */
    public static boolean isShowExpirationWarning(Balance balance, int markItmDays) {
        if (balance.getBalance() == 0 || balance.getInstrument().getType() != InstrumentType.OPTION)
            return false;
        if (isOptionOutOfTheMoney(balance.getInstrument()))
            return false;
        return (PricingParameters.daysToExpiration(balance.getInstrument().getExpiration(), TradingTime.getMillis()) - 1) < markItmDays;
    }

    /**
     * Signed distance of the underlying price from the coerced strike, scaled by the option type's
     * settlement multiplier. A result of zero or below counts as out of the money, so an option
     * exactly at the strike also suppresses the warning. Needs a non-null parent instrument.
     */
    private static boolean isOptionOutOfTheMoney(Instrument instrument) {
        Instrument underlying_instrument = instrument.getParentInstrument();
        return instrument.getOptionType().settlementMultiplier() * (underlying_instrument.getPrice() - instrument.getCoercedStrike(CoercedStrikeCalculatorProvider.INSTANCE)) <= 0;
    }

    /**
     * With a beta model, each leg's delta is converted by calculateRelativeDelta using the beta
     * price at the same index, so betaPrices must line up with balances; without one, raw deltas
     * are summed.
     */
    @Override
    public double getDelta() {
        double delta = 0.0;
        if (balances.isEmpty())
            return Double.NaN;
        for (int i = 0; i < balances.size(); i++) {
            Balance balance = balances.get(i);
            delta += betaModel != null ? betaModel.calculateRelativeDelta(balance.getDelta(), getBetaPrices()[i]) : balance.getDelta();
        }
        return delta;
    }

    /**
     * Beta weighting works as in getDelta, leg by leg, using the beta price at the matching index.
     */
    @Override
    public double getGamma() {
        double gamma = 0.0;
        if (balances.isEmpty())
            return Double.NaN;
        for (int i = 0; i < balances.size(); i++) {
            Balance balance = balances.get(i);
            gamma += betaModel != null ? betaModel.calculateRelativeGamma(balance.getGamma(), getBetaPrices()[i]) : balance.getGamma();
        }
        return gamma;
    }

    /**
     * Theta and vega are summed as is; unlike delta and gamma they are never beta-weighted.
     */
    @Override
    public double getTheta() {
        double theta = 0.0;
        if (balances.isEmpty())
            return Double.NaN;
        for (Balance balance : balances)
            theta += balance.getTheta();
        return theta;
    }

    @Override
    public double getVega() {
        double vega = 0.0;
        if (balances.isEmpty())
            return Double.NaN;
        for (Balance balance : balances)
            vega += balance.getVega();
        return vega;
    }

    @Override
    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        if (ForexPositionEntity.isForex(this)) {
            return forexPositionEntity.getFloatingPL();
        }
        if (balances.isEmpty())
            return Double.NaN;

        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Balance bal : balances)
            calc.add(bal.getPLOpen(plDisplayMethod), bal);
        return calc.getResult();
    }

    @Override
    public double getPLPercent(PlDisplayMethod plDisplayMethod) {
        if (balances.isEmpty())
            return Double.NaN;
        CurrencySumCalculator calcPlOpen = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        CurrencySumCalculator calcAbsOpen = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Balance bal : balances) {
            double open_cost = bal.getOpenCost(plDisplayMethod);
            calcPlOpen.add(bal.getValue() - open_cost, bal);
            calcAbsOpen.add(Math.abs(open_cost), bal);
        }
        double pl_open = calcPlOpen.getResult();
        double abs_open_cost = calcAbsOpen.getResult();
        return pl_open == 0 || abs_open_cost == 0 ? 0 : pl_open / abs_open_cost;
    }

    @Override
    public double getPLDay() {
        return getPLDay(InstrumentPricing.DEFAULT);
    }

    /**
     * Each leg's day P/L under the given pricing is converted and summed; NaN only when there are
     * no legs.
     */
    public double getPLDay(InstrumentPricing pricing) {
        if (balances.isEmpty())
            return Double.NaN;

        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Balance bal : balances)
            calc.add(bal.getPLDay(pricing), bal);
        return calc.getResult();
    }

    /**
     * A flat net position shows the first leg's instrument price. Otherwise every leg must
     * reference the same Instrument object, compared by identity; mixed instruments or a missing
     * instrument give NaN.
     */
    public double getMarketPrice() {
        if (balances.isEmpty())
            return Double.NaN;
        if (getBalance() == 0)
            return balances.get(0).getInstrument().getPrice();

        Instrument ins = null;
        for (Balance trade : balances) {
            if (ins != null && ins != trade.getInstrument())
                return Double.NaN;
            ins = trade.getInstrument();
            if (ins == null)
                return Double.NaN;
        }
        return ins != null ? ins.getPrice() : Double.NaN;
    }

    /**
     * Same single-instrument rule as getMarketPrice. The yesterday price is taken from the last
     * leg the loop visits.
     */
    public double getMarketChange() {
        if (balances.isEmpty())
            return Double.NaN;
        if (getBalance() == 0)
            return balances.get(0).getInstrument().getPrice() - balances.get(0).getYesterdayPrice();

        Instrument ins = null;
        double yesterday_price = 0;
        for (Balance balance : balances) {
            if (ins != null && ins != balance.getInstrument())
                return Double.NaN;
            ins = balance.getInstrument();
            yesterday_price = balance.getYesterdayPrice();
            if (ins == null)
                return Double.NaN;

        }
        return ins != null ? (ins.getPrice() - yesterday_price) : Double.NaN;
    }

    /**
     * Sum of quantity × price (× DV when enabled) divided by priceDivider, or by the net quantity
     * when the divider is zero. For +1 at 5.00 and -1 at 3.00 with divider 1, the result is 2.00.
     * The zero-balance case returns earlier, so the fallback divisor is non-zero.
     */
    public double getWeightedMarketPrice() {
        if (balances.isEmpty())
            return Double.NaN;
        if (getBalance() == 0)
            return balances.get(0).getInstrument().getPrice();

        double mark = 0;
        for (Balance balance : balances) {
            Instrument ins = balance.getInstrument();
            if (ins == null)
                return Double.NaN;
            double dv_multiplier = multiplyLegsOnDV ? ins.getDV() : 1;
            mark += balance.getBalance() * ins.getPrice() * dv_multiplier;
        }
        return mark / (priceDivider == 0 ? getBalance() : priceDivider);
    }

    /**
     * Same weighting as getWeightedMarketPrice, applied to each leg's price change since
     * yesterday.
     */
    public double getWeightedMarketChange() {
        if (balances.isEmpty())
            return Double.NaN;
        if (getBalance() == 0)
            return balances.get(0).getInstrument().getPrice() - balances.get(0).getYesterdayPrice();

        double mark_chng = 0;
        for (Balance balance : balances) {
            Instrument ins = balance.getInstrument();
            if (ins == null)
                return Double.NaN;
            double dv_multiplier = multiplyLegsOnDV ? ins.getDV() : 1;
            mark_chng += balance.getBalance() * (ins.getPrice() - balance.getYesterdayPrice()) * dv_multiplier;
        }
        return mark_chng / (priceDivider == 0 ? getBalance() : priceDivider);
    }

    /**
     * @return The sum of all balances' net liquidation values
     */
    public double getNetLiq() {
        if (balances.isEmpty())
            return Double.NaN;
        double net_liq = 0.0;
        // Without an account, a non-empty entity reports 0 instead of converting leg values.
        if (getAccount() == null)
            return net_liq;

        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Balance balance : balances)
            calc.add((balance.getNetLiq()), balance);
        return calc.getResult();
    }

    public double getSimulatedDelta() {
        return simulatedDelta;
    }

    public void setSimulatedDelta(double delta) {
        this.simulatedDelta = delta;
    }

    /**
     * Takes the implied volatility for this account and instrument from the analysis model's
     * default price slice. When none is available, or the model is in uniform stress-test mode, it
     * computes a stressed volatility from the first instrument's analysis parameters and price.
     * Requires an attached account.
     */
    public double getSimulatedVolatility(ContextDescriptor cd) {
        AnalysisModel model = AnalysisModel.KEY.getValue(cd);
        PriceSliceEntity entity = model.getDefaultEntity();
        double iVol = entity.getVolatility(getAccount().getAccountKey(), getInstrument());
        boolean isStressAnalyseMode = model.getAnalyseMode() == AnalyseMode.UNIFORM_STRESS_TEST;
        if (Double.isNaN(iVol) || isStressAnalyseMode) {
            Instrument instrument = getInstrument(0);
            AnalysisParameters params = model.getParameters(instrument);
            iVol = AnalysisAdjustedVolatilityCalculator.calculateStressedVolatility(instrument, params.getPrice(), params, model.getDateAsLong(), isStressAnalyseMode);
        }
        return iVol;
    }

    /**
     * For options, a European option under an arbitrage-free strategy uses the theoretical yield
     * at once; other options try the price slice yield, then implied yield, then theoretical
     * yield, stopping at the first non-NaN value. Non-options use the plain yield of
     * parameters[0]. Needs a single instrument and set parameters.
     */
    public double getSimulatedYield(ContextDescriptor cd) {
        Instrument i = getInstrument();
        if (i.isOption()) {
            VolatilityCalculationStrategy s = VolatilityClientSideUtil.getVolatilityCalculationStrategy(Utils.getOms(cd), i);
            if (i.isEuropeanOption() && s.isArbFree())
                return parameters[0].getTheoYield(i);
            PriceSliceEntity entity = AnalysisModel.KEY.getValue(cd).getDefaultEntity();
            double yield = entity.getYield(getAccount().getAccountKey(), i);
            if (Double.isNaN(yield)) // Fall back to implied yield
                yield = parameters[0].getImpliedYield(i);
            if (Double.isNaN(yield)) // Fall back to theoretical yield
                yield = parameters[0].getTheoYield(i);
            return yield;
        }
        return parameters[0].getYield();
    }

    public void setAnalysisParameters(AnalysisParameters[] parameters) {
        this.parameters = parameters;
    }

    public AnalysisParameters getAnalysisParameters(int index) {
        return parameters[index];
    }

    /**
     * Equity is checked first through isEquity, then specific instrument types; unlisted types and
     * multi-leg rows get an empty label.
     */
    public String getType() {
        if (balances.size() != 1)
            return "";
        Instrument ins = balances.get(0).getInstrument();
        if (ins.getType().isEquity())
            return STK;
        else if (ins.getType() == InstrumentType.OPTION)
            return OPT;
        else if (ins.getType() == InstrumentType.INDEX)
            return IND;
        else if (ins.getType() == InstrumentType.FUTURE)
            return FUT;
        else if (ins.getType() == InstrumentType.MANUAL)
            return OTH;
        else if (ins.getType() == InstrumentType.BOND)
            return BND;
        else if (ins.getType() == InstrumentType.FUND)
            return FND;
        else if (ins.getType() == InstrumentType.FOREX) {
            return FX;
        }
        return "";
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only positive indices count as draw-selected; such values come from setDrawColorIndex.
     */
    public boolean isDrawSelected() {
        return drawColorIndex > 0;
    }

    /**
     * Zero becomes -1 and any other value becomes 0, so toggling alone never produces a positive
     * index.
     */
    public void switchDrawSelected() {
        if (drawColorIndex == 0)
            drawColorIndex = -1;
        else
            drawColorIndex = 0;
    }

    public void setDrawColorIndex(int drawColorIndex) {
        this.drawColorIndex = drawColorIndex;
    }

    public int getDrawColorIndex() {
        return drawColorIndex;
    }

    /**
     * Returns the grouping order id shared by every adjustment of every leg and caches it.
     * Adjustments 7, 7, 7 give 7; 7 and 9 give 0. An empty list or any leg without adjustments
     * also gives 0. The cached value lasts until updateBalances resets it.
     */
    public long getOrderID() {
        if (orderId != -1)
            return orderId;
        if (balances == null || balances.isEmpty()) {
            return (orderId = 0);
        }
        long temporary_id = -1;
        for (Balance balance : balances) {
            List<BalanceAdjustment> adjustments = balance.getAdjustments();
            if (adjustments.isEmpty()) {
                return orderId = 0;
            }
            for (BalanceAdjustment adjustment : adjustments) {
                if (temporary_id == -1) {
                    temporary_id = adjustment.getGroupingOrderId();
                } else if (temporary_id != adjustment.getGroupingOrderId()) {
                    return orderId = 0;
                }
            }
        }
        return orderId = temporary_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BalanceEntity))
            return false;

        List<Balance> o_balances = ((BalanceEntity)o).getBalances();
        if (o_balances.size() != balances.size())
            return false;
        for (int i = 0; i < balances.size(); i++) {
            Balance b1 = balances.get(i);
            Balance b2 = o_balances.get(i);

            if (b1.getInstrument().getInstrumentId() != b2.getInstrument().getInstrumentId())
                return false;
            if (b1.getFirstAdjustmentTime() != b2.getFirstAdjustmentTime())
                return false;
            if (b1.getFirstAdjustmentTransferId() != b2.getFirstAdjustmentTransferId())
                return false;
        }

        if (position == null && ((BalanceEntity)o).position != null)
            return false;
        if (position != null && ((BalanceEntity)o).position == null)
            return false;
        return position == null || ((BalanceEntity)o).position == null || position.getAccountKey() == null
            || position.getAccountKey().equals(((BalanceEntity)o).position.getAccountKey());
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Balance balance : balances) {
            hash += balance.getInstrument().getInstrumentId();
        }
        return hash;
    }

    @Override
    @NonNls
    public String toString() {
        // Shows the single balance itself or the leg count, plus the order id when it is non-zero;
        // calling getOrderID here also fills the order id cache.
        return "BE[" + (balances.size() == 1 ? (Serializable)balances.get(0) : Integer.toString(balances.size())) + "]" +
            (getOrderID() != 0 ? " order ID:" + getOrderID() : "");
    }

    /**
     * Each entity counts as one row.
     */
    public int getLength() {
        return 1;
    }

    /*
     * Setting mark and open price dividers also sets the 'multiplyLegsOnDV' switch, so weighted mark and
     * open prices of the legs are multiplied by DV before aggregating.
     */

    public void setPriceDividers(double markPriceDivider, double openPriceDivider) {
        priceDivider = markPriceDivider;
        this.openPriceDivider = openPriceDivider;
        multiplyLegsOnDV = true;
    }

    public ForexPositionEntity getForexPositionEntity() {
        return forexPositionEntity;
    }

    public void setForexPositionEntity(ForexPositionEntity forexPositionEntity) {
        this.forexPositionEntity = forexPositionEntity;
    }

    /**
     * In privacy mode the secure code comes from the account looked up through AccountAgent;
     * otherwise the plain code from the key is shown. Returns null without a position or account
     * key.
     */
    public String getVisualAccountCode(ContextDescriptor cd) {
        if(position == null || position.getAccountKey() == null) return null;
        return PrivacyModeProperty.KEY.isPrivacy(cd)
               ? AccountAgent.getAccount(cd, position.getAccountKey()).getSecureAccountCode()
               : position.getAccountKey().getAccountCode();
    }

    public String getAccountName(ContextDescriptor cd) {
        if(position == null || position.getAccountKey() == null) return null;
        // Looks up the full account through AccountAgent to get its name; null when there is no
        // position or account key.
        return AccountAgent.getAccount(cd, position.getAccountKey()).getName();
    }

    public VolatilityMode getVolatilityMode(ContextDescriptor cd) {
        // Computed from the context on first use and reused after that, even if the context
        // differs on a later call.
        if (volatilityMode == null) {
            volatilityMode = VolatilityUtil.getVolatilityMode(cd, this);
        }
        return volatilityMode;
    }

    public void setVolatilityMode(VolatilityMode volatilityMode) {
        this.volatilityMode = volatilityMode;
    }

    public String getBalanceId() {
        // Symbol followed by the account id. Requires a position with an account key, and
        // aggregates contribute an empty symbol.
        return getSymbol() + getPosition().getAccountKey().getAccountId();
    }

    /**
     * @return true if all balances of this entity are zero
     */
    public boolean isZero() {
        // allMatch on an empty stream is true, so an entity with no balances also counts as zero.
        return balances.stream().allMatch(Balance::isZero);
    }

    @Override
    public @Nullable FullQuoteEntity getFullQuoteEntity(int offset) {
        // Without a quote lookup function, no quote entity is ever returned.
        if (fullQuoteEntityFunction == null)
            return null;
        String symbol = getSymbol(offset);
        // An empty symbol, from an aggregate or a missing instrument, skips the lookup and returns
        // null.
        return !symbol.isEmpty() ? fullQuoteEntityFunction.apply(symbol) : null;
    }
}
