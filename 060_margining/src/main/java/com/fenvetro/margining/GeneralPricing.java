package com.fenvetro.margining;

/**
 * Prices instruments directly, without a composite to index them.
 */
public interface GeneralPricing {
    double getPrice(MarginableInstrument component);
}
