/*
 * Reads a conversion rate as the current price of a single rate symbol from the SymbolPriceSource.
 * The symbol for each currency pair is built once by ConversionRateUtil.getRateSymbol and kept in
 * a thread-safe cache, which is shared by getConversionRate and getRequiredSubscription.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.enums.Currency;

import java.util.Collections;
import java.util.Set;

public class ForexCurrencyConverter implements CurrencyConverter {

    private final SymbolPriceSource priceSource;
    private final CompositeKeyMap<Currency, Currency, String> symbolCache;

    public ForexCurrencyConverter(SymbolPriceSource priceSource) {
        if (priceSource == null) {
            throw new NullPointerException("priceSource");
        }
        this.priceSource = priceSource;
        symbolCache = new CompositeKeyMap<>(true);
    }

    public SymbolPriceSource getPriceSource() {
        return priceSource;
    }

    @Override
    public double getConversionRate(Currency source, Currency target) {
        // The validity check runs before the identity check, so null, UNKNOWN or cross-system
        // pairs give NaN even when source equals target.
        if (!ConversionRateUtil.isValidRate(source, target)) {
            return Double.NaN;
        }
        if (source == target) {
            return 1.0;
        }
        String symbol = getConversionSymbol(source, target);
        try {
            return priceSource.getPrice(symbol);
        } catch (InstrumentNotFoundException e) {
            return Double.NaN;
        }
    }

    /**
     * Two threads may both miss and build the symbol; both build the same string, so the later put
     * only replaces an equal value.
     */
    private String getConversionSymbol(Currency source, Currency target) {
        String symbol = symbolCache.get(source, target);
        if (symbol == null) {
            symbolCache.put(source, target, symbol = ConversionRateUtil.getRateSymbol(source, target));
        }
        return symbol;
    }

    @Override
    public Set<String> getRequiredSubscription(Currency source, Currency target) {
        if (!ConversionRateUtil.isValidRate(source, target)) {
            return Collections.emptySet();
        }
        if (source == target) {
            return Collections.emptySet();
        }
        // Exactly one symbol for a valid pair of distinct currencies; otherwise empty.
        return Collections.singleton(getConversionSymbol(source, target));
    }
}
