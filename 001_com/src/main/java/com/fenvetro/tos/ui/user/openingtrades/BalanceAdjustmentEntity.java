/*
 * Pairs one balance adjustment with its balance and a pricing source, for use as one row of
 * opening trades. The constructor works out the trade price and the gainskeeper prices once; the
 * other getters read the balance, the adjustment or the pricing each time they are called.
 * getPLOpen combines the quantity, the instrument's DV, a simulated price and either the
 * gainskeeper price or the adjustment's open cost effect.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.UserNoteReferencer;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.math.ExtendedPricingHelper;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.util.InstrumentFormatters;

public class BalanceAdjustmentEntity implements UserNoteReferencer, MulticurrencyEntity {

    private final Balance balance;
    private final BalanceAdjustment adjustment;
    private final AbstractInstrumentPricing pricing;
    private final double avgPrice;
    private final double tradePrice;
    private final double actualGainskeeperPrice;
    private final double avgGainskeeperPrice;

    /**
     * avgPrice comes from the caller; tradePrice is derived from the adjustment for the balance's
     * instrument.
     */
    public BalanceAdjustmentEntity(Balance balance, BalanceAdjustment adjustment, double avgPrice, AbstractInstrumentPricing pricing) {
        this.balance = balance;
        this.adjustment = adjustment;
        this.pricing = pricing;
        this.avgPrice = avgPrice;

        this.tradePrice = adjustment.calculateTradePrice(balance.getInstrument());
        // Without gainskeeper, both gainskeeper prices fall back to the trade price and the
        // average price, so their getters always return a number.
        if (balance.isGainskeeperApplicable()) {
            this.actualGainskeeperPrice = balance.calculateGainskeeperPrice(adjustment);
            this.avgGainskeeperPrice = balance.calculateGainskeeperAvgPrice();
        } else {
            this.actualGainskeeperPrice = tradePrice;
            this.avgGainskeeperPrice = avgPrice;
        }
    }

    public Balance getBalance() {
        return balance;
    }

    public BalanceAdjustment getAdjustment() {
        return adjustment;
    }

    public long getTime() {
        return adjustment.getTime();
    }

    public double getQuantity() {
        return adjustment.getAmount();
    }

    public double getTradePrice() {
        return tradePrice;
    }

    public double getAvgPrice() {
        return avgPrice;
    }

    public double getGainskeeperPrice() {
        return actualGainskeeperPrice;
    }

    public double getAvgGainskeeperPrice() {
        return avgGainskeeperPrice;
    }

    public AbstractInstrumentPricing getPricing() {
        return pricing;
    }

    public double getMarkPrice() {
        return getInstrument().getPrice();
    }

    public double getSimPrice() {
        // For forex the price side depends on whether the balance is long, that is above zero.
        if (getInstrument().isForex()) {
            return ExtendedPricingHelper.getInstrumentPrice(pricing, getInstrument(), balance.getBalance() > 0, true);
        }
        // Negative pricing results are clamped, so -0.05 becomes 0.
        return Math.max(pricing.getPrice(getInstrument()), 0);
    }

    public double getSimulatedVolatility() {
        return pricing.getSimulatedVolatility(getInstrument());
    }

    public Instrument getInstrument() {
        return balance.getInstrument();
    }

    @Override
    public Currency getCurrency() {
        return balance.getCurrency();
    }

    @Override
    public int getUserNoteId() {
        return adjustment.getUserNoteId();
    }

    @Override
    public long getTicketId() {
        return adjustment.getTicketId();
    }

    @Override
    public long getOrderId() {
        return adjustment.getOrderId();
    }

    @Override
    public int getAccountId() {
        return adjustment.getAccountId();
    }

    @Override
    public boolean isNgOms() {
        // Always false for adjustments.
        return false;
    }

    public TransferType getType() {
        return adjustment.getType();
    }

    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        // The zero override wins over both formulas below.
        if (shouldOverridePLByZero())
            return 0.0;
        if (balance.isGainskeeperApplicable() && plDisplayMethod.isCostBased()) {
            // Cost-based gainskeeper P/L: quantity 2, DV 100, sim price 5.5, gainskeeper price 5.0
            // gives 2*100*0.5 = 100.
            return getQuantity() * getInstrument().getDV() * (getSimPrice() - actualGainskeeperPrice);
        }
        // Otherwise market value minus open cost effect: quantity 2, sim price 5.5, DV 100, cost
        // effect 1000 gives 1100-1000 = 100.
        return getQuantity() * getSimPrice() * getInstrument().getDV() - adjustment.getOpenCostEffect();
    }

    protected boolean shouldOverridePLByZero() {
        // Looks at the underlying's symbol, not the instrument's own, so the instrument must have
        // an underlying.
        Instrument underlyingInstrument = balance.getInstrument().getUnderlyingInstrument();
        return pricing.getPLListToOverrideByZero().contains(underlyingInstrument.getSymbol());
    }

    public String toString() {
        // A positive quantity gets a "+", a negative one already carries "-", and zero gets no
        // sign: 3.0 prints as "+3 ", then the description.
        return (getQuantity() > 0 ? "+" : "") + removeTrailingZero(getQuantity()) + " " +
                InstrumentFormatters.DEFAULT.appendInstrumentDescription(new StringBuilder(), getInstrument());
    }

    private static String removeTrailingZero(double value) {
        // Whole values inside int range print without ".0"; 2.5 prints as "2.5", and 1e10 fails
        // the test because the cast saturates, so it prints as "1.0E10".
        if ((int)value== value)
            return Integer.toString((int)value);
        return Double.toString(value);
    }
}
