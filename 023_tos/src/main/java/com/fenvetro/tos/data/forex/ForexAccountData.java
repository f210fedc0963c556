/*
 * Holds forex totals for an account (cash, buying power, unrealized PL, floating PL, margin and
 * yearly commissions) together with per-currency cash balances. recalculate derives every total
 * from the balances, the account's forex positions, pricing and a currency converter, converting
 * each amount into the account's forex currency. It writes all the fields together at the end.
 * Equity and risk level are derived from the stored totals. EMPTY_ACCOUNT is a shared instance
 * whose recalculate does nothing.
 */
package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ForexTradingType;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A collection of additional data elements included to the brief account info when one or more forex positions are in scope.
 */
public class ForexAccountData implements Serializable {
    private static final long serialVersionUID = 6660068130482252396L;

    /**
     * recalculate is a no-op here, so every total stays zero. readResolve makes deserialization
     * return the shared instance.
     */
    public static final ForexAccountData EMPTY_ACCOUNT = new ForexAccountData() {
        private static final long serialVersionUID = -4688699497018262251L;

        @Override
        public void recalculate(AccountSummary accountSummary, Collection<? extends IPosition> forexPositions,
            InstrumentPricing pricing, CurrencyConverter currencyConverter) {}

        private Object readResolve() {
            return EMPTY_ACCOUNT;
        }

    };

    /**
     * Equity divided by margin, capped at 10, and 0 when margin is 0. For example, margin 2000
     * with equity 5000 gives 2.5, while equity 50000 gives 25, which is capped to 10.
     */
    public static double getRiskLevel(double margin, double equity) {
        return margin != 0 ?
            Math.min(10.0, equity / margin) : 0;
    }

    // Forex values
    private double cash;
    private double forexBp;
    private double upl;
    private double floatingPL;
    private double margin;
    private double commissionsYear;

    private final Map<Currency, ForexCashBalance> cashBalances;

    public ForexAccountData(Collection<ForexCashBalance> balances) {
        this.cashBalances = ForexCashBalance.createBalanceMap(balances);
    }

    public ForexAccountData() {
        this(Collections.emptyList());
    }

    /**
     * The balance map reference is shared with the source rather than copied.
     */
    public ForexAccountData(ForexAccountData fxAcc) {
        this.cash = fxAcc.cash;
        this.forexBp = fxAcc.forexBp;
        this.upl = fxAcc.upl;
        this.floatingPL = fxAcc.floatingPL;
        this.margin = fxAcc.margin;
        this.cashBalances = fxAcc.cashBalances;
        this.commissionsYear = fxAcc.commissionsYear;
    }

    public double getEquity() {
        return getCash() + getUpl() + getFloatingPL();
    }

    public double getRiskLevel() {
        return getRiskLevel(getMargin(), getEquity());
    }

    /**
     * Buying power and yearly commissions are not checked.
     */
    public boolean isNotEmpty() {
        return getCash() != 0 ||
            getUpl() != 0 ||
            getFloatingPL() != 0 ||
            getMargin() != 0;
    }

    public void recalculate(final AccountSummary accountSummary,
                            final Collection<? extends IPosition> forexPositions,
                            final InstrumentPricing pricing,
                            final CurrencyConverter currencyConverter) {
        Currency target = accountSummary.getForexCurrency();
        ForexTradingType tradingType = accountSummary.getForexTradingType();

        // The totals accumulate in locals and are assigned to the fields only after every step has
        // finished.
        double cash = 0;
        double forexBp = 0;
        double floatingProfitLoss = 0;
        double margin = 0;
        double commissionsYear = 0.0;
        Map<Currency, Double> uplBalances = new HashMap<>();

        for (ForexCashBalance cb : getCashBalances()) {
            cash += currencyConverter.convert(cb.getCurrency(), target, cb.getBalance());
            // For non-NGOMS accounts, each balance's unrealized amount is summed per currency, to
            // be converted with markup further down.
            if (!accountSummary.isNgOmsAccount()) {
                uplBalances.compute(cb.getCurrency(), (cur, val) ->
                    val == null ? cb.getUnrealized() : val + cb.getUnrealized());
            }

            // Only the balance in the target currency contributes commissions, and that amount is
            // not converted.
            if (cb.getCurrency() == target) {
                commissionsYear += cb.getCommissionsYear();
            }
        }

        for (IPosition position : forexPositions) {
            if (!position.isForex()) {
                continue;
            }
            // Position-based trading adds the rounded open cost to cash. Otherwise, for non-NGOMS
            // accounts, the open cost joins that currency's unrealized sum. NGOMS accounts that
            // are not position-based add neither.
            if (tradingType == ForexTradingType.POSITION_BASED) {
                cash += currencyConverter.convert(position.getCurrency(), target, TosMath.round3(position.getOpenCost()));
            } else if (!accountSummary.isNgOmsAccount()) {
                uplBalances.compute(position.getCurrency(), (cur, d) ->
                    d == null ? position.getOpenCost() : d + position.getOpenCost());
            }
            margin += currencyConverter.convert(position.getCurrency(), target, position.getMargin());
            forexBp += currencyConverter.convert(position.getCurrency(), target, position.getBPEffect());

            ForexPositionData forexPositionData = position.getForexPositionData();
            if (forexPositionData != null) {
                floatingProfitLoss += forexPositionData.getFloatingPL(currencyConverter, pricing);
                // NGOMS accounts take unrealized PL from the position data instead of from
                // balances and open costs.
                if (accountSummary.isNgOmsAccount()) {
                    double positionUpl = position.getForexPositionData().getUnconvertedUnrealizedPL();
                    uplBalances.compute(position.getCurrency(), (cur, val) ->
                        val == null ? positionUpl : val + positionUpl);
                }
            }
        }

        // A one-element array, because the lambda below cannot assign to a local variable.
        final double[] upl = { 0 };
        MarkupCurrencyConverter markupConverter = new MarkupCurrencyConverter(currencyConverter);
        // Each currency's sum is converted once with a markup rate from the account's financing
        // profile.
        uplBalances.forEach((cur, val) -> upl[0] += markupConverter.convert(cur, target,
            accountSummary.getFinancingProfile(), val));

        // The account-level forex UPL balance is added without conversion. Buying power then takes
        // in upl and cash: for example, a position BP effect of -500 with upl 200 and cash 1000
        // gives 700.
        upl[0] += accountSummary.getForexUPLBalance();
        forexBp += upl[0] + cash;

        this.cash = cash;
        this.forexBp = forexBp;
        this.upl = upl[0];
        this.floatingPL = floatingProfitLoss;
        this.margin = margin;
        this.commissionsYear = commissionsYear;
    }

    public double getCash() {
        return cash;
    }

    protected void setCash(double cash) {
        this.cash = cash;
    }

    public double getForexBp() {
        return forexBp;
    }

    protected void setForexBp(double forexBp) {
        this.forexBp = forexBp;
    }

    public double getUpl() {
        return upl;
    }

    protected void setUpl(double upl) {
        this.upl = upl;
    }

    public double getFloatingPL() {
        return floatingPL;
    }

    protected void setFloatingPL(double floatingPL) {
        this.floatingPL = floatingPL;
    }

    public double getMargin() {
        return margin;
    }

    protected void setMargin(double margin) {
        this.margin = margin;
    }

    public double getCommissionsYear() {
        return commissionsYear;
    }

    protected void setCommissionsYear(double commissionsYear) {
        this.commissionsYear = commissionsYear;
    }

    /**
     * Returns the map's values collection, which is empty for an account with no balances.
     */
    public Collection<ForexCashBalance> getCashBalances() {
        return cashBalances.values();
    }

    public ForexCashBalance getCashBalance(Currency currency) {
        return cashBalances.get(currency);
    }

    @Override
    public String toString() {
        return "ForexAccountData{cash=" + cash +
            ", forexBp=" + forexBp +
            ", upl=" + upl +
            ", fpl=" + floatingPL +
            ", margin=" + margin +
            ", commissionsYear=" + commissionsYear +
            ", cashBalances.size=" + cashBalances.size() +
            '}';
    }
}
