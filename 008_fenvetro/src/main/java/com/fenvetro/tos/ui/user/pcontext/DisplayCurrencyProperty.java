/*
 * Holds the currency used for display, with USD standing in both for an unset value and for a
 * user-property symbol that finds no match. The value can be refreshed from the DISPLAY_CURRENCY
 * user property. A static helper collects the currencies that appear in the cash balances of a set
 * of accounts.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.CashBalance;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DisplayCurrencyProperty extends PropertyKey<Currency> {
    public static final DisplayCurrencyProperty KEY = new DisplayCurrencyProperty();

    private static Currency getCurrency(Currency currency) {
        return currency != null ? currency : Currency.USD;
    }

    @Override
    public Currency getValue(PropertyContext context) {
        return getCurrency(super.getValue(context));
    }

    public void updateFromUserProperties(ContextDescriptor cd) {
        String symbol = UserProperties.get(cd, AccountUserProperty.DISPLAY_CURRENCY);
        Currency currency = Currency.findBySymbol(symbol, Currency.USD);
        setValue(cd, currency);
    }

    public static Set<Currency> getAllowedDisplayCurrencies(Collection<? extends AccountSummary> accounts) {
        // Each currency appears once, however many balances share it, and an empty account
        // collection gives an empty set.
        Set<Currency> set = new HashSet<Currency>();

        for (AccountSummary accountSummary : accounts)
            for (CashBalance cb : accountSummary.getCashBalances())
                set.add(cb.getCurrency());

        return set;
    }
}
