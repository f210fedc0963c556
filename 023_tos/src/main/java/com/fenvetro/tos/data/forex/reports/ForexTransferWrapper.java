/*
 * Wraps the closing adjustments of forex balances, together with their realized P/L, for reports.
 * All createClosingTransferWrappers overloads lead to the four-argument one. That method runs the
 * account's CostCalculator over a balance, optionally cut off at a time, and keeps only the
 * adjustments the callback flags as closing, along with the P/L passed for them. Each wrapper
 * captures the account's historic forex roll day id, which isUnrealized compares against, and a
 * conversion rate from the instrument currency to the account's forex currency.
 */
package com.fenvetro.tos.data.forex.reports;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.opencost.CostCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ForexTransferWrapper implements MulticurrencyEntity, Serializable {
    private static final long serialVersionUID = -8011198912383292785L;

    private final AccountKey accountKey;

    private final int rollDayId;

    private final Instrument instrument;

    private final BalanceAdjustment adjustment;

    private final double plAmount;

    private final double conversionRate;


    private ForexTransferWrapper(Account account, Instrument instrument, BalanceAdjustment adj, double plAmount, CurrencyConverter converter) {
        this.accountKey = account.getAccountKey();
        // The roll day is fixed here, so isUnrealized judges against the day current at
        // construction.
        this.rollDayId = account.getSummary().getHistoricForexRollDayId();
        this.instrument = instrument;
        this.adjustment = adj;
        this.plAmount = plAmount;
        // The rate follows the instrument's currency, not the position's or the balance's.
        this.conversionRate = converter.getConversionRate(instrument.getCurrency(), account.getSummary().getForexCurrency());
    }


    public AccountKey getAccountKey() {
        return accountKey;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public Currency getCurrency() {
        return instrument.getCurrency();
    }

    public BalanceAdjustment getAdjustment() {
        return adjustment;
    }

    public long getTransferId() {
        return adjustment.getTransferId();
    }

    public long getTime() {
        return adjustment.getTime();
    }

    public double getAmount() {
        return adjustment.getAmount();
    }

    public double getCost() {
        return adjustment.getCost();
    }

    public TransferType getType() {
        return adjustment.getType();
    }

    public int getSettlementDayId() {
        return adjustment.getSettlementDayId();
    }

    /**
     * Settlement on or after the roll day counts as unrealized; with roll day 100, settlement day
     * 100 gives true and 99 gives false.
     */
    public boolean isUnrealized() {
        return getSettlementDayId() >= rollDayId;
    }

    public double getPlAmount() {
        return plAmount;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public double getPlAmountBaseCurrency() {
        return getPlAmount() * getConversionRate();
    }


    /**
     * Each GFT position contributes the closing adjustments of its underlying balance.
     */
    public static Collection<ForexTransferWrapper> createClosingTransferWrappers(Account account, CurrencyConverter converter) {
        Collection<Position> positions = account.getPositionsBySystem(AccountSystem.GFT);
        Collection<ForexTransferWrapper> result = new ArrayList<ForexTransferWrapper>();
        for (Position position : positions) {
            result.addAll(createClosingTransferWrappers(account, position.getUnderlying(), converter));
        }
        return result;
    }

    /**
     * Only reorders the arguments for the overload below.
     */
    public static Collection<ForexTransferWrapper> createClosingTransferWrappers(Account account, CurrencyConverter currencyConverter, Balance balance) {
        return createClosingTransferWrappers(account, balance, currencyConverter);
    }

    public static Collection<ForexTransferWrapper> createClosingTransferWrappers(Account account, Balance balance, CurrencyConverter converter) {
        // Long.MAX_VALUE works as the no-cut-off marker checked in the full overload.
        return createClosingTransferWrappers(account, balance, converter, Long.MAX_VALUE);
    }

    public static Collection<ForexTransferWrapper> createClosingTransferWrappers(Account account, Balance balance, CurrencyConverter converter, long adjustmentsTillTime) {
        // A balance with no adjustments returns an immutable empty list, unlike the ArrayList
        // returned otherwise.
        if (balance.getAdjustmentCount() == 0) {
            return Collections.emptyList();
        }

        // With the marker value the full balance is scanned and getBalanceTill is not called.
        Balance balanceAt = adjustmentsTillTime == Long.MAX_VALUE ? balance : balance.getBalanceTill(adjustmentsTillTime);
        CostCalculator<BalanceAdjustment> calc = CostCalculator.getInstance(account.getIdentity());
        calc.setScanAll(true);

        final List<ForexTransferWrapper> result = new ArrayList<ForexTransferWrapper>();
        // The callback runs per adjustment the calculator reports; non-closing ones are dropped
        // and closing ones keep the pl value as their P/L amount.
        calc.calculateAdjustmentParameters(balanceAt, (adjustment, effectAmount, costEffect, pl, isClosingTrade) -> {
            if (isClosingTrade) {
                // The instrument comes from the balance passed in, not from the time-cut copy.
                result.add(new ForexTransferWrapper(account, balance.getInstrument(), adjustment, pl, converter));
            }
        });
        return result;
    }

}
