/*
 * Keeps one shared item per currency, created in a static block for every value in
 * Currency.VALUES. Callers therefore get the same object each time they look up a currency. The
 * display text is the currency description, and ordering follows the currency's own comparison.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.enums.Currency;

import java.util.HashMap;
import java.util.Map;

/**
 * UI item that has a single currency.
 */
public class CurrencyItem implements Comparable<CurrencyItem> {
    /**
     * Filled once when the class loads and only read afterwards, so repeated lookups return the
     * same instance.
     */
    private static final Map<Currency, CurrencyItem> VALUES = new HashMap<Currency, CurrencyItem>();
    static {
        for (Currency currency : Currency.VALUES)
            VALUES.put(currency, new CurrencyItem(currency));
    }

    public static CurrencyItem getInstance(Currency currency) {
        // Returns null for a currency that has no entry, including null.
        return VALUES.get(currency);
    }

    public static CurrencyItem getInstance(AccountIdentity ai) {
        // A null identity falls back to USD.
        return getInstance(ai != null ? ai.getCurrency() : Currency.USD);
    }

    private final Currency currency;

    private CurrencyItem(Currency currency) {
        if (currency == null)
            throw new NullPointerException("currency");
        this.currency = currency;
    }

    public Currency getCurrency() {
        return currency;
    }

    public int hashCode() {
        return currency.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CurrencyItem))
            return false;
        CurrencyItem other = (CurrencyItem) obj;
        return currency == other.currency;
    }

    public String toString() {
        return currency.getDescription();
    }

    public int compareTo(CurrencyItem other) {
        return currency.compareTo(other.currency);
    }
}
