package com.fenvetro.tos.data;

import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.ExtendedMarginablePosition;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A position built from one or more balances. For options, getBalanceCount includes the
 * underlying, and getUnderlying and getUnderlyingInstrument return null when there is none.
 * Currency rules differ per method: getBPEffect is in account currency, while getOpenCost for
 * Forex is in the position currency. getPLOpen reports an invalid underlying or option price as
 * Double.NaN rather than a partial sum. getForexPositionData is null outside Forex, so callers
 * must check both results before use.
 */
public interface IPosition extends ExtendedMarginablePosition, MulticurrencyEntity {

    /** Returns underlying instrument for option or future balance, otherwise - null.
     * @return underlying instrument for option balance, otherwise null.
     */
    Instrument getUnderlyingInstrument();

    /** Returns underlying for option balance, otherwise - null.
     * @return underlying for option balance, otherwise null.
     */
    Balance getUnderlying();

    /**
     * Returns list of option balances.
     * @return list of option balances.
     */
    List<Balance> getOptions();

    /**
     * Returns total balance count, include underlying for option balance.
     * @return total balance count.
     */
    int getBalanceCount();

    /**
     * Returns balance by balance index.
     * @param i balance index.
     * @return balance by balance index.
     */
    Balance getBalance(int i);

    /**
     * Returns true if balance is empty.
     * @return true if balance is empty.
     */
    boolean isEmpty();

    /**
     * Returns true balance is flat - empty futures.
     * @return true balance is flat.
     */
    boolean isFlat();

    /**
     * Returns true if balance can't be virtual (it contains real futures or futures option)
     * @return true if balance can't be virtual
     */
    boolean isFuture();

    /**
     * Returns true if position is Spot Forex position
     * @return true if position is Spot Forex position
     */
    boolean isForex();

    /** Returns total option balances value multiplied for multiplier, minus account fee for option exercise or for option assignment.
     * @param pricing service data (bid,ask,mark,delta etc...)
     * @return total option balances value multiplied for multiplier, minus account fee for option exercise or for option assignment.
     */
    double getValue(InstrumentPricing pricing);

    /**
     * Returns total balance open cost (quantity*multiplier*AvgOpenPrice). If this balance is Forex balance,
     * than returns open cost only for this position (in position currency!)
     * @return - total balance open cost.
     */
    double getOpenCost();

    /**
     * Returns total open P/L for this balance. Method
     * returns Double.NaN only if underlying price is invalid or ANY option position has invalid option price.
     * @param pricing bid, ask prices.
     * @return position total P/L open
     */
    double getPLOpen(InstrumentPricing pricing);

    /** Total balance net liquidation value. See Balance.getNetLiq().
     * @param pricing service data (bid,ask,mark,delta etc...)
     * @return Total balance net liquidation value.
     */
    double getNetLiq(InstrumentPricing pricing);

    /**
     * Total balance net liquidation value
     * @return net liquidation value
     */
    double getNetLiq();

    /** Total balance buying power effect for account (must be in account currency!).
     * @return Total balance buying power effect for account.
     */
    double getBPEffect();

    /** Total balance margin requirement.
     * @return Total balance margin requirement.
     */
    double getMargin();

    /**
     * Used only for forex trading logic. For other type of trading return null.
     * @return data for forex position
     */
    @Nullable
    ForexPositionData getForexPositionData();

    /**
     * Return converted yearly open pl in specified currency
     * @param currencyConverter currency converter
     * @param currency currency to convert. If null - return yearly open pl in account currency
     * @param pricing pricing snapshot for actual prices of currencies
     * @param financingProfile profile for futures calculations
     * @return converted yearly open pl in specified currency
     */
    double getConvertedPLYear(CurrencyConverter currencyConverter, Currency currency, InstrumentPricing pricing,
        FinancingProfile financingProfile);
}
