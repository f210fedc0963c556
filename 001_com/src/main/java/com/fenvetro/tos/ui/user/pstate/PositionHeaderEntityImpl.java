/*
 * Combines a list of positions, and a quote array matched to it by index, into one header row: a
 * label, summed greeks, value, P/L, margin and the details of a single balance. Callers set the
 * state through setPositions, setAccount, setHistoricalPositions and the type and flag setters.
 * The entity currency and the forex helper are derived from the positions and the account, and
 * both are rebuilt each time either of those changes. Money sums go through a
 * CurrencySumCalculator in the entity currency. When there are no positions, the getters fall back
 * to a fixed placeholder position instead of summing.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.multicurrency.CurrencySumCalculator;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.multicurrency.CurrencyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * The <code>PositionHeaderEntityImpl</code> class provides a basic implementation of the
 * {@link PositionHeaderEntity} interface.
 */
public class PositionHeaderEntityImpl implements PositionHeaderEntity {

    /**
     * Localized text used as the symbol of the placeholder stock instrument behind EMPTY_POSITION.
     */
    private static final String EMPTY = LocalizerHook.getString_u(
        "userbase.pstate.PositionHeaderEntityImpl.Empty",
        "<EMPTY>"
    );
    /**
     * Shared placeholder whose price, value, P/L, margin and net liq are returned when this entity
     * holds no positions.
     */
    private static final Position EMPTY_POSITION = new Position(Instrument.createRootInstrument(
            InstrumentType.STOCK, 0, EMPTY, ""));
    /**
     * Shared zero-length default for fullQuotes; while it is in place, getNetChange and
     * getPercentChange return NaN.
     */
    public static final FullQuote[] EMPTY_QUOTES = new FullQuote[0];

    /**
     * Wraps the beta symbol and is put into the subtotal or total format when beta weighting is
     * on.
     */
    private static final String WTD = LocalizerHook.getString_u(
        "userbase.pstate.PositionHeaderEntityImpl.Wtd",
        "Wtd (%s)"
    );

    /**
     * Its single placeholder gets either the weighted text or an empty string.
     */
    private static final String SUBTOTALS = LocalizerHook.getString_u(
        "userbase.pstate.PositionHeaderEntityImpl.Subtotals",
        "%s Subtotals"
    );

    /**
     * Stands in for the weighted text in the totals label when beta weighting is off.
     */
    private static final String OVERALL = LocalizerHook.getString_u(
        "userbase.pstate.PositionHeaderEntityImpl.Overall",
        "Overall"
    );

    private static final String TOTALS = LocalizerHook.getString_u(
        "userbase.pstate.PositionHeaderEntityImpl.Totals",
        "%s Totals"
    );

    /**
     * May be null; a null account passes a null summary to the currency lookup, makes getNetLiq
     * return 0 and leaves futures cash out of getValue.
     */
    private Account account;
    /**
     * May be null; when null, getDelta and getGamma return plain sums and the labels never show
     * weighted text.
     */
    private final BetaWeightingModel betaModel;
    @Nullable
    private final Function<String, @Nullable FullQuoteEntity> fullQuoteEntityFunction;
    /**
     * Never null: setPositions rejects null. Only the beta greek paths pair each index with the
     * fullQuotes entry at the same index.
     */
    protected List<Position> positions = new ArrayList<>();
    protected List<Position> historicalPositions = new ArrayList<>();
    /**
     * While false, getPLDiff returns NaN whatever historicalPositions holds.
     */
    protected boolean historicalPositionsValid;
    /**
     * Summed whole for net and percent change, and read by index for the beta-weighted delta and
     * gamma.
     */
    private FullQuote[] fullQuotes = EMPTY_QUOTES;
    /**
     * Passed to the balance expiration check in isShowExpirationWarning.
     */
    private int markItmDays;
    private Type type = Type.TYPE_SYMBOL;
    private boolean aggregate;
    /**
     * Set only through setSubtotal, which also sets aggregate.
     */
    private boolean subtotal;
    private String aggregateDescription;
    /**
     * Cached result of updateCurrency; it becomes stale if the positions list is changed in place
     * rather than replaced.
     */
    private Currency currency;
    protected final CurrencyConverter currencyConverter;
    private ForexPositionEntity forexPositionEntity = ForexPositionEntity.EMPTY;
    /**
     * Filled lazily by getVolatilityMode and then kept until setVolatilityMode replaces it.
     */
    private VolatilityMode volatilityMode;

    /**
     * Constructs the PositionHeaderEntityImpl.
     *
     * @param account the corresponding account
     * @param currencyConverter the corresponding currency converter
     */
    public PositionHeaderEntityImpl(Account account,
        CurrencyConverter currencyConverter, BetaWeightingModel betaModel)
    {
        // Passes no quote-entity function, so getFullQuoteEntity on such an instance always
        // returns null.
        this(account, currencyConverter, betaModel, null);
    }

    /**
     * Constructs the PositionHeaderEntityImpl.
     *
     * @param account the corresponding account
     * @param currencyConverter the corresponding currency converter
     */
    public PositionHeaderEntityImpl(Account account,
                                    CurrencyConverter currencyConverter, BetaWeightingModel betaModel,
                                    @Nullable Function<String, @Nullable FullQuoteEntity> fullQuoteEntityFunction)
    {
        this.account = account;
        this.currencyConverter = currencyConverter;
        this.betaModel = betaModel;
        this.fullQuoteEntityFunction = fullQuoteEntityFunction;
    }

    public String getLabel() {
        // With the default strings, a non-weighted totals row reads "Overall Totals", and a
        // non-weighted subtotals row reads " Subtotals" with a leading space, because the empty
        // string fills the placeholder.
        switch (type) {
        case TYPE_SYMBOL:
            return getSymbol();

        case TYPE_SUBTOTALS:
            return String.format(SUBTOTALS,
                isBetaWeighted() ? String.format(WTD, createBetaSymbolText()) : "");

        case TYPE_TOTALS:
            return String.format(TOTALS,
                isBetaWeighted() ? String.format(WTD, createBetaSymbolText()) : OVERALL);
        }
        // Any type other than the three handled above gets an empty label.
        return "";
    }

    private String createBetaSymbolText() {
        // Hands FutureUtil a resolver that looks up instruments in the beta model's context, so
        // the beta symbol is reduced using real instrument data.
        return FutureUtil.dropDefaultNamespace(betaModel.getSymbol(),
            s -> InstrumentAgent.getInstrument(betaModel.getContextDescriptor(), s));
    }

    /**
     * Returns the account for this entity.
     * The returned object might be <code>null</code> if the account is not specified.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Changes the account for this entity.
     *
     * @param account the new account for this entity
     */
    public void setAccount(Account account) {
        this.account = account;
        // The currency and the forex helper both depend on the account, so both are recomputed
        // here.
        updateCurrency();
        updateForexPositionEntity();
    }

    /**
     * Assigns the corresponding historical positions.
     *
     * @param positions the historical positions corresponding to this entity
     */
    public void setHistoricalPositions(List<Position> positions) {
        // Throws NullPointerException on a null list; on success, marks the data valid so
        // getPLDiff can compute a difference.
        historicalPositions = Objects.requireNonNull(positions);
        historicalPositionsValid = true;
    }

    public void invalidateHistoricalPositions() {
        // Uses an immutable empty list, so a later computePLYear on it gets the placeholder value
        // instead of failing.
        historicalPositions = Collections.emptyList();
        historicalPositionsValid = false;
    }

    private void updateForexPositionEntity() {
        forexPositionEntity = ForexPositionEntity.getInstance(account, currencyConverter, positions, this);
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    private void updateCurrency() {
        // Looks at the current positions together with the account summary, or with null when
        // there is no account.
        currency = CurrencyUtil.findEntityCurrency(positions, account == null ? null : account.getSummary());
    }

    /**
     * Changes the positions for this entity.
     *
     * @param positions the new positions for this entity
     */
    public void setPositions(List<Position> positions, FullQuote[] fullQuotes) {
        // The quote array is not checked; the beta greek paths index it by position index, so it
        // must be at least as long as the list.
        this.positions = Objects.requireNonNull(positions);
        this.fullQuotes = fullQuotes;
        // The currency is refreshed first, so getCurrency is current by the time the forex helper
        // is rebuilt.
        updateCurrency();
        updateForexPositionEntity();
    }

    /**
     * Changes the corresponding 'Mark Interval' setting.
     *
     * @param markItmDays the new 'Mark Interval' setting
     */
    public void setMarkITMDays(int markItmDays) {
        this.markItmDays = markItmDays;
    }

    @Override
    public List<Position> getPositions() {
        return positions;
    }

    @Override
    public List<Position> getMarginablePositions(ContextDescriptor cd) {
        // Every held position counts as marginable here; the context is not used.
        return getPositions();
    }

    @Override
    public List<PositionMargining> getPositionMarginingsByPosition(Position position) {
        // Returns a new list, so a caller can change it without touching the position.
        return new ArrayList<>(position.getPositionMarginings());
    }

    /**
     * Assigns the aggregate flag.
     *
     * @param aggregate the new aggregate flag
     */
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
     * Assigns the subtotal flag.
     *
     * @param subtotal the new subtotal flag
     */
    public void setSubtotal(boolean subtotal) {
        this.subtotal = subtotal;
        // A subtotal is always an aggregate too, which makes getDescription return the aggregate
        // description for subtotal rows.
        setAggregate(subtotal);
    }

    /**
     * Assigns the aggregate description.
     *
     * @param description the new aggregate description
     */
    public void setAggregateDescription(String description) {
        aggregateDescription = description;
    }

    /**
     * Assigns the entity type.
     *
     * @param code the new entity type
     */
    public void setType(Type code) {
        type = code;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public boolean isSplittedPosition(ContextDescriptor cd) {
        return false;
    }

    @Override
    public boolean isShowExpirationWarning() {
        // The warning applies only to a header for exactly one position; it is true as soon as any
        // balance of that position qualifies.
        if (positions.size() != 1) {
            return false;
        }
        Position pos = positions.get(0);
        List<Balance> balances = pos.getAllBalances();
        for (Balance balance : balances) {
            if (BalanceEntity.isShowExpirationWarning(balance, markItmDays))
                return true;
        }
        return false;
    }

    @Override
    public boolean hasWorkingOrders() {
        for (Position position : positions) {
            if (position.hasWorkingOrders())
                return true;
        }
        return false;
    }

    /**
     * Returns true if beta weighting is switched on.
     */
    public boolean isBetaWeighted() {
        // This flag controls the labels and ignoreGreekNaN, while getDelta and getGamma switch on
        // whether betaModel is null.
        return betaModel != null && betaModel.isWeightedOnSymbol();
    }

    // ----- implementation of the PositionHeaderEntity interface -----

    /** {@inheritDoc} */
    public String getSymbol() {
        // A subtotal row takes the first position's underlying symbol even when it groups several
        // positions.
        if (isSubtotal() && !positions.isEmpty()) {
            return positions.get(0).getUnderlyingSymbol();
        }
        // Any other row has a symbol only when it holds exactly one position.
        if (positions.size() != 1)
            return "";
        return positions.get(0).getUnderlyingSymbol();
    }

    /** {@inheritDoc} */
    public String getDescription() {
        // Aggregate rows return the stored description, which is null until
        // setAggregateDescription is called.
        if (isAggregate())
            return aggregateDescription;
        if (positions.size() != 1)
            return "";
        return positions.get(0).getUnderlying().getInstrument().getDescription();
    }

    public double getDelta() {
        // Any non-null beta model selects the relative path below, even when isBetaWeighted is
        // false.
        if (betaModel == null)
            return getGreeks().getDelta();
        // An empty list gives NaN rather than 0, so an empty row shows no delta.
        double relative_delta = !positions.isEmpty() ? 0 : Double.NaN;
        ContextDescriptor cd = betaModel.getContextDescriptor();
        for (int i = 0; i < positions.size(); i++) {
            // Each position's delta is converted with the beta price from the quote at the same
            // index, so a NaN that getGreekIncrement does not clear makes the whole sum NaN.
            relative_delta += getGreekIncrement(
                betaModel.calculateRelativeDelta(positions.get(i).getGreeks().getDelta(), 
                        fullQuotes[i].getBetaPrice(Utils.getOms(cd))), positions.get(i).getUnderlyingInstrument());
        }
        return relative_delta;
    }

    public double getGamma() {
        if (betaModel == null)
            return getGreeks().getGamma();
        // As in getDelta: NaN for no positions, otherwise a sum of relative gammas from quotes
        // matched by index.
        double relative_gamma = !positions.isEmpty() ? 0 : Double.NaN;
        ContextDescriptor cd = betaModel.getContextDescriptor();
        for (int i = 0; i < positions.size(); i++) {
            relative_gamma += getGreekIncrement(
                betaModel.calculateRelativeGamma(positions.get(i).getGreeks().getGamma(), 
                        fullQuotes[i].getBetaPrice(Utils.getOms(cd))), positions.get(i).getUnderlyingInstrument());
        }
        return relative_gamma;
    }

    /**
     * Only a NaN from an instrument that ignoreGreekNaN accepts is zeroed; any other NaN is passed
     * on.
     */
    private double getGreekIncrement(double increment, Instrument instrument) {
        // a NaN increment of an ignored instrument counts as zero
        return Double.isNaN(increment) && ignoreGreekNaN(instrument) ? 0 : increment;
    }
    
    protected boolean ignoreGreekNaN(Instrument instrument) {
        // On beta-weighted total rows, skips stock instruments whose symbol equals their CUSIP,
        // compared without regard to case.
        return type.isTotal() && isBetaWeighted() && instrument.getType() == InstrumentType.STOCK &&
            instrument.getSymbol().equalsIgnoreCase(instrument.getCusip());
    }

    /** {@inheritDoc} */
    public double getTheta() {
        return getGreeks().getTheta();
    }

    /** {@inheritDoc} */
    public double getVega() {
        return getGreeks().getVega();
    }

    protected GreekSet getGreeks() {
        // Adds up each position's greek set; getTheta, getVega and the non-beta delta and gamma
        // all read from this sum.
        GreekSet greeks = new GreekSet();
        for (Position position : positions) {
            greeks.add(position.getGreeks());
        }
        return greeks;
    }

    /** {@inheritDoc} */
    public double getStockPrice() {
        // No positions gives the placeholder's price, several give NaN, and one gives that
        // position's underlying price through the loop.
        if (positions.isEmpty())
            return EMPTY_POSITION.getUnderlying().getInstrument().getPrice();
        if (positions.size() != 1)
            return Double.NaN;
        double stock_price = 0d;
        for (Position position: positions)
            stock_price += position.getUnderlying().getInstrument().getPrice();
        return stock_price;
    }

    /** {@inheritDoc} */
    public double getNetChange() {
        double net_change = 0d;
        // Adds up the net change of every quote; with the default empty array the result is NaN.
        if (fullQuotes.length == 0)
            net_change = Double.NaN;
        else
           for (FullQuote full_quote : fullQuotes)
              net_change += full_quote.getNetChange();
        return net_change;
    }

    /** {@inheritDoc} */
    public double getPercentChange() {
        double percent_change = 0d;
        // Percent changes are added together, not weighted, so two quotes at 1.5 and -0.5 give
        // 1.0.
        if (fullQuotes.length == 0)
            percent_change = Double.NaN;
        else
           for (FullQuote full_quote : fullQuotes)
              percent_change += full_quote.getPercentChange();
        return percent_change;
    }

    /** {@inheritDoc} */
    public double getValue() {
        double value;
        // Without positions, the placeholder value is used, less its futures cash value when an
        // account is set.
        if (positions.isEmpty()) {
            value = EMPTY_POSITION.getValue();
            if (account != null) {
                value -= EMPTY_POSITION.getFuturesCashValue();
            }
        } else {
            CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
            for (Position position : positions) {
                // Each position's value, minus its futures cash value when an account is set, is
                // converted into the entity currency and summed.
                calc.add(position.getValue(), position);
                if (account != null)
                    calc.add(-position.getFuturesCashValue(), position);
            }
            value = calc.getResult();
        }
        return value;
    }

    /** {@inheritDoc} */
    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        return computePLOpen(positions, plDisplayMethod);
    }

    protected double computePLOpen(Collection<Position> positions, PlDisplayMethod plDisplayMethod) {
        // Forex entities get their floating P/L from the forex helper instead of summing
        // positions.
        if (isForex()) {
            return forexPositionEntity.getFloatingPL();
        }
        double pl_open;
        if (positions.isEmpty()) {
            pl_open = EMPTY_POSITION.getPLOpen();
        } else {
            CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
            for (Position position : positions) {
                calc.add(position.getPLOpen(plDisplayMethod), position);
            }
            pl_open = calc.getResult();
        }
        return pl_open;
    }

    public double getPLPercent(PlDisplayMethod plDisplayMethod) {
        CurrencySumCalculator calcPlOpen = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        CurrencySumCalculator calcAbsOpen = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Position position : positions) {
            // On aggregate rows, money market positions are left out of both the numerator and the
            // denominator.
            if (isAggregate() && position.getUnderlyingInstrument().isMoneyMarket()) {
                continue;
            }
            double openCost = position.getOpenCost(plDisplayMethod);
            // Example: a long with open cost 100 and value 110 adds 10, and a short with cost -50
            // and value -40 adds 10; the absolute costs sum to 150, so the result is 20/150, about
            // 0.133.
            calcPlOpen.add(position.getValue() - openCost, position);
            calcAbsOpen.add(Math.abs(openCost), position);
        }
        double absOpenCost = calcAbsOpen.getResult();
        // A zero cost base, which includes an empty list, gives 0 rather than a division by zero.
        return absOpenCost == 0 ? 0 : calcPlOpen.getResult() / absOpenCost;
    }

    /** {@inheritDoc} */
    public double getPLDay() {
        double pl_day;
        // Same pattern as getValue: the placeholder when empty, otherwise a sum converted into the
        // entity currency.
        if (positions.isEmpty()) {
            pl_day = EMPTY_POSITION.getPLDay();
        } else {
            CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
            for (Position position : positions) {
                calc.add(position.getPLDay(), position);
            }
            pl_day = calc.getResult();
        }
        return pl_day;
    }

    @Override
    public double getPLYear(ContextDescriptor cd) {
        return getPLYear();
    }

    public double getPLYear() {
        return computePLYear(positions);
    }

    /** {@inheritDoc} */
    @Override
    public double getPLDiff(ContextDescriptor cd) {
        // Compares the year P/L at the historical snapshot with the current one; returns NaN until
        // historical positions are set.
        return historicalPositionsValid ? computePLDiff(computePLYear(historicalPositions), getPLYear(cd)) : Double.NaN;
    }

    protected double computePLDiff(double plYTDstart, double plYTDend) {
        // A missing start counts as zero: start NaN with end 250 gives 250, and start 100 with end
        // 250 gives 150.
        return plYTDend - (Double.isNaN(plYTDstart) ? 0 : plYTDstart);
    }

    protected double computePLYear(Collection<Position> positions) {
        // For forex entities, the year P/L comes from the forex helper.
        if (isForex()) {
            return forexPositionEntity.getPLYear();
        }
        double pl_year;
        if (positions.isEmpty()) {
            pl_year = EMPTY_POSITION.getPLYear();
        } else {
            CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
            for (Position position : positions) {
                calc.add(position.getPLYear(), position);
            }
            pl_year = calc.getResult();
        }
        return pl_year;
    }

    /** {@inheritDoc} */
    public double getMargin(ContextDescriptor cd) {
        // Computed only for a non-empty, connected context, using the account of the first
        // position's key and the entity currency.
        if (!positions.isEmpty() && SystemContext.ROOT.isConnected(cd))
            return new PositionHeaderMarginCalculator(cd, getAccount(cd), getMarginablePositions(cd), getCurrency()).getMargin();
        return EMPTY_POSITION.getMargin();
    }

    /** {@inheritDoc} */
    public double getBPEffect(ContextDescriptor cd) {
        // Same conditions as getMargin; otherwise the placeholder's buying power effect is
        // returned.
        if (!positions.isEmpty() && SystemContext.ROOT.isConnected(cd))
            return new PositionHeaderMarginCalculator(cd, getAccount(cd), getMarginablePositions(cd), getCurrency()).getBPEffect();
        return EMPTY_POSITION.getBPEffect();
    }

    /** {@inheritDoc} */
    public double getNetLiq() {
        double net_liq = 0d;
        // Without an account the result is 0, not the placeholder value.
        if (account == null)
            return net_liq;
        if (positions.isEmpty()) {
            net_liq = EMPTY_POSITION.getNetLiq();
        } else {
            CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
            for (Position position : positions) {
                calc.add(position.getNetLiq(), position);
            }
            net_liq = calc.getResult();
        }
        return net_liq;
    }

    // ----- utility methods -----

    protected static int aid(Position pos) {
        // Positions without an account key count as account id 0.
        return pos.getAccountKey() != null ? pos.getAccountKey().getAccountId() : 0;
    }

    // ----- implementation of the Object methods -----

    /**
     * Returns the number based on the underlying symbols and account ids of the positions.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        for (Position pos : positions)
            hash = hash * 23 + pos.getUnderlyingSymbol().hashCode() + aid(pos);
        return hash;
    }

    /**
     * Checks the equality of the underlying symbols, account ids and expanded balances of the positions
     * of the specified object with those of this entity.
     *
     * @param obj the object to be tested
     * @return <code>true</code> if all of them coincide
     */
    @Override
    public boolean equals(Object obj) {
        // Only the positions are compared; type, flags, account and quotes play no part in
        // equality.
        if (this == obj)
            return true;
        if (!(obj instanceof PositionHeaderEntityImpl))
            return false;
        PositionHeaderEntityImpl other = (PositionHeaderEntityImpl)obj;
        if (positions.size() != other.positions.size())
            return false;
        for (int i = 0; i < positions.size(); i++) {
            Position pos1 = positions.get(i);
            Position pos2 = other.positions.get(i);
            if (!pos1.getUnderlyingSymbol().equals(pos2.getUnderlyingSymbol()) || aid(pos1) != aid(pos2))
                return false;
            // Symbols and account ids alone are not enough; the expanded balances must also match,
            // position by position.
            if (!pos1.getAllExpandedBalances().equals(pos2.getAllExpandedBalances()))
                return false;
        }
        return true;
    }

	@Override
	public AbstractInstrumentPricing getInstrumentPricing() {
		// Header rows always use the default pricing.
		return AbstractInstrumentPricing.DEFAULT;
	}

	private Balance getSingleBalance() {
        // Null unless there is exactly one position and that position itself returns a single
        // balance.
        return positions.size() == 1 ? positions.get(0).getSingleBalance() : null;
	}

	@Override
	public boolean isSingleBalance() {
        return getSingleBalance() != null;
	}

	@Override
	public double getQuantity() {
        Balance b = getSingleBalance();
        return b != null ? b.getBalance() : Double.NaN;
	}

	@Override
	public double getTradePrice() {
	    Balance b = getSingleBalance();
        // The open price is rounded to the price increments of the balance's instrument.
        return b == null ? Double.NaN : PriceIncrementsUtil.roundPrice(b.getOpenPrice(), b.getInstrument());
	}

	@Override
	public double getCostBasisPrice() {
		Balance b = getSingleBalance();
        return b != null ? b.getCostBasisPrice() : Double.NaN;
	}

	@Override
	public double getMarkPrice() {
		Balance b = getSingleBalance();
        return b != null ? b.getInstrument().getPrice() : Double.NaN;
	}

	@Override
	public double getMarkChange() {
		Balance b = getSingleBalance();
		Instrument ins = b != null ? b.getInstrument() : null;
        // Mark minus yesterday's price: a mark of 10.5 after a close of 10.0 gives 0.5.
        return ins != null ? ins.getPrice() - b.getYesterdayPrice() : Double.NaN;
	}

	@Override
	public double getClosePrice() {
		Balance b = getSingleBalance();
        return b != null ? b.getYesterdayPrice() : Double.NaN;
	}

	@Override
	public Instrument getUnderlyingInstrument() {
		// Only a single-position header has an underlying instrument.
		if (positions.size() != 1) {
			return null;
		}
		return positions.get(0).getUnderlying().getInstrument();
	}
	
	@Override
	public ForexPositionEntity getForexPositionEntity() {
	    return forexPositionEntity;
	}

	@Override
	public String getVisualAccountCode(ContextDescriptor cd) {
		// Null when the context is not connected. In privacy mode, the secure code is read from
		// the account agent instead of the key.
		if (!SystemContext.ROOT.isConnected(cd)) {
			return null;
		}
		List<Position> positions = getPositions();
		if (positions == null || positions.isEmpty())
			return null;
		Position position = positions.get(0);
		if (position.getAccountKey() == null)
			return null;
		return PrivacyModeProperty.KEY.isPrivacy(cd) ?
				AccountAgent.getAccount(cd, position.getAccountKey()).getSecureAccountCode() :
				position.getAccountKey().getAccountCode();
	}

	@Override
	public String getAccountName(ContextDescriptor cd) {
		// The account name comes from the first position's key; a key unknown to the account agent
		// gives null.
		List<Position> positions = getPositions();
		if (positions == null || positions.isEmpty())
			return null;
		Position position = positions.get(0);
		if (position.getAccountKey() == null)
			return null;
		if (AccountAgent.getAccount(cd, position.getAccountKey()) == null) {
			return null;
		}
		return AccountAgent.getAccount(cd, position.getAccountKey()).getName();
	}

	@Override
	public Account getAccount(ContextDescriptor cd) {
		// Resolved per context from the first position's key, unlike the stored account field.
		List<Position> positions = getPositions();
		if (positions == null || positions.isEmpty())
			return null;
		Position position = positions.get(0);
		if (position.getAccountKey() == null)
			return null;
		return AccountAgent.getAccount(cd, position.getAccountKey());
	}

	@Override
	public boolean isForex() {
	    // Forex detection is left to ForexPositionEntity; computePLOpen and computePLYear use it
	    // to choose their path.
	    return ForexPositionEntity.isForex(this);
	}

	@Override
	public VolatilityMode getVolatilityMode(ContextDescriptor cd) {
	    // Computed on first use for the given context; later calls return the cached mode even for
	    // another context.
	    if (volatilityMode == null) {
	        volatilityMode = VolatilityUtil.getVolatilityMode(cd, this);
	    }
	    return volatilityMode;
	}

	public void setVolatilityMode(VolatilityMode volatilityMode) {
	    this.volatilityMode = volatilityMode;
	}

	@Override
	public boolean isShowMSOWarning(ContextDescriptor cd) {
		// Only a single-position header with an account in this context can warn.
		if (getAccount(cd) == null || positions.size() != 1) {
			return false;
		}
		Position pos = positions.get(0);
		List<Balance> balances = pos.getAllBalances();
		for (Balance balance : balances) {
			// True as soon as any marginable order on any balance's symbol is a sellout.
			List<OrderData> orders = getAccount(cd).getOrderBook().getMarginableOrders(balance.getInstrument().getSymbol());
			for (OrderData order : orders) {
				if (order.isSellout()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	@Nullable
	public FullQuoteEntity getFullQuoteEntity(int offset) {
		// Null without a function or when getSymbol is empty, which is the case for non-subtotal
		// rows that hold more or fewer than one position.
		if (fullQuoteEntityFunction == null) {
			return null;
		}
		String symbol = getSymbol();
		return !symbol.isEmpty() ? fullQuoteEntityFunction.apply(symbol) : null;
	}
}
