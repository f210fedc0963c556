/*
 * Immutable pairing of an underlying symbol with the PricingParameters of an option on it.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.math.PricingParameters;

/*
 * Class wraps PricingParameters with ticker symbol
 */

public final class OptionParameters {
    
    private final String underlyingSymbol;
    private final PricingParameters pricingParameters;

    public OptionParameters(String underlying, PricingParameters pp) {
        // Both parts are required. The getters may therefore return them without null checks, and
        // callers dereference getPricingParameters directly.
        if (underlying == null)
            throw new IllegalArgumentException("underlying can't be null");
        if (pp == null)
            throw new IllegalArgumentException("PricingParameters can't be null");
        underlyingSymbol = underlying;
        pricingParameters = pp;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public PricingParameters getPricingParameters() {
        return pricingParameters;
    }

    @Override
    public String toString() {
        return "OptionParameters{" +
                "underlyingSymbol='" + underlyingSymbol + '\'' +
                ", pricingParameters=" + pricingParameters +
                '}';
    }
}
