/*
 * Converts amounts by multiplying them by the supplier's rate; subscriptions default to none.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.TosMath;

import java.util.Collections;
import java.util.Set;

public interface CurrencyConverter extends ConversionRateSupplier {

    default double convert(Currency source, Currency target, double amount) {
        // An amount TosMath treats as zero returns 0 without asking for a rate, so even an
        // unsupported pair gives 0 rather than NaN.
        if (TosMath.isZero(amount)) {
            return 0;
        }
        return amount * getConversionRate(source, target);
    }

    default Set<String> getRequiredSubscription(Currency source, Currency target) {
        return Collections.emptySet();
    }
}
