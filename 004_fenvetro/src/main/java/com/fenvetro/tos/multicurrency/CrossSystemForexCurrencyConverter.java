/*
 * Lets a forex source convert into a non-forex target by first swapping the target for the
 * currency found by the same currency code. The swapped pair then goes through the parent's
 * validity check, rate symbol and price lookup.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.enums.Currency;

import java.util.Set;

public class CrossSystemForexCurrencyConverter extends ForexCurrencyConverter {

    public CrossSystemForexCurrencyConverter(SymbolPriceSource priceSource) {
        super(priceSource);
    }

    private static Currency checkTarget(Currency source, Currency target) {
        // Looks the target up by its code through Currency.findByCurrencyCode, passing the target
        // itself as the last argument; other pairs pass through unchanged.
        return source.isForex() && !target.isForex()
                ? Currency.findByCurrencyCode(target.getCurrencyCode(), true, target)
                : target;
    }

    @Override
    public double getConversionRate(Currency source, Currency target) {
        target = checkTarget(source, target);
        return super.getConversionRate(source, target);
    }

    @Override
    public Set<String> getRequiredSubscription(Currency source, Currency target) {
        target = checkTarget(source, target);
        return super.getRequiredSubscription(source, target);
    }
}
