package com.fenvetro.tos.data.forex.reports;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ForexTradingType;

/**
 * Read-only forex view of an account. ForexAccountExtract implements it as a snapshot.
 */
public interface ForexAccountWrapper {

    AccountKey getAccountKey();

    String getName();

    AccountType getType();

    AccountKind getKind();

    AccountStatus getStatus();

    /**
     * Adjustments settled on or before this day are treated as realized.
     */
    int getRollDayId();

    Currency getForexCurrency();

    String getBaseCurrencySymbol();

    /**
     * In ForexAccountExtract this is the instrument id of the base currency.
     */
    int getSecurityId();

    ForexTradingType getForexTradingType();

    MarginProfile getForexMarginProfile();

    String getForexAccount();

    ForexAccountData getForexAccountData();

    /**
     * Cash is separated into Settled Cash and In-Conversion Cash.
     *     Full amount is Settled Cash + In Conversion Cash
     *     Amount that cannot be used is "In Conversion" which is calculated by summing balances of all cash currencies:
     *       1. Working orders
     *       2. Orders closed after the current day
     * @return sum of in-conversion balances
     */
    double getInConversionCash();

    /**
     * Full cash minus in-conversion cash, so settled plus in-conversion gives the full cash.
     */
    double getSettledCash();

    /**
     * Returns sum of all balances in non-base currency, less the in-conversion cash
     */
    double getNonBaseCash();

    /**
     * Returns cash of the account's original forex data, valued at current rates.
     */
    double getCashByCurrentRate();
}
