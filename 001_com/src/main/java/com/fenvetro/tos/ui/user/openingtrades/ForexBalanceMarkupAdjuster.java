/*
 * Converts amounts from a position's currency to the currency the account uses for it, applying
 * the account's financing profile through a markup converter, and also hands out the plain
 * converter for unadjusted conversions. The target currency and financing profile are fixed from
 * the account at construction, and each call wraps the shared converter in a new markup converter.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;

public class ForexBalanceMarkupAdjuster {

    private final Currency currency;
    private final Currency target;
    private final CurrencyConverter currencyConverter;
    private final FinancingProfile financingProfile;

    public ForexBalanceMarkupAdjuster(Account account, CurrencyConverter currencyConverter, Currency currency) {
        this.currency = currency;
        // The account decides which currency amounts in this position's currency are converted
        // into.
        this.target = account.getCurrencyFor(currency);
        this.currencyConverter = currencyConverter;
        this.financingProfile = account.getSummary().getFinancingProfile();
    }

    public double convertWithAdjustedRate(double amount) {
        return new MarkupCurrencyConverter(currencyConverter).convert(currency, target, financingProfile, amount);
    }

    public CurrencyConverter getCurrencyConverter() {
        return currencyConverter;
    }
}
