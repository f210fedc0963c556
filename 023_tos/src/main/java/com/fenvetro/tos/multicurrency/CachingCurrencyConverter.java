/*
 * Decorates another CurrencyConverter with a per-pair rate cache, while subscription lookups
 * always go straight to the wrapped converter.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.enums.Currency;

import java.util.Set;

/**
 * Наивная реализация {@link CurrencyConverter} c кэшированием,
 * полагается что методы {@link CurrencyConverter#getConversionRate(Currency, Currency)}
 * и {@link CurrencyConverter#getRequiredSubscription(Currency, Currency)} потокобезопасные.
 */
public class CachingCurrencyConverter implements CurrencyConverter {

    private final CurrencyConverter converter;
    /**
     * Keyed by the ordered pair (source, target), so A to B and B to A are cached separately;
     * entries are never removed or refreshed.
     */
    private final CompositeKeyMap<Currency, Currency, Double> rateCache = new CompositeKeyMap<>();

    public CachingCurrencyConverter(CurrencyConverter converter) {
        this.converter = converter;
    }

    @Override
    public double getConversionRate(Currency source, Currency target) {
        Double crate = rateCache.get(source, target);
        if (crate != null)
            return crate;

        // get rate from underlying converter
        double rate = converter.getConversionRate(source, target);
        // A NaN rate is returned but not cached, so the next call for that pair asks the
        // underlying converter again.
        if (!Double.isNaN(rate))
            rateCache.put(source, target, rate);

        return rate;
    }

    @Override
    public Set<String> getRequiredSubscription(Currency source, Currency target) {
        return converter.getRequiredSubscription(source, target);
    }
}
