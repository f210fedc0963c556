package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.enums.Currency;

/**
 * Implementations signal an unsupported pair by returning NaN rather than throwing.
 */
public interface ConversionRateSupplier {

    /**
     * Returns current conversion factor from source to target currency.
     *
     * @param source The source currency (must be not null)
     * @param target The target currency (must be not null)
     * @return the current conversion factor, {@code NaN} if conversion not supported,
     * and 1. if {@code source == target).
     */
    double getConversionRate(Currency source, Currency target);
}
