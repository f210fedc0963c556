/*
 * Carries a volatility, an implied volatility and a GreekSet, each set once in the constructor and
 * held in a final field.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.math.GreekSet;

public class VolatilityAndGreeks {

    private final double volatility;
    private final double impliedVolatility;
    private final GreekSet greeks;

    public VolatilityAndGreeks(double volatility, double impliedVolatility, GreekSet greeks) {
        this.volatility = volatility;
        this.impliedVolatility = impliedVolatility;
        this.greeks = greeks;
    }

    /**
     * Copies the two doubles and reuses the same GreekSet reference rather than copying it.
     */
    public VolatilityAndGreeks(VolatilityAndGreeks vg) {
        this(vg.getVolatility(), vg.getImpliedVolatility(), vg.getGreeks());
    }

    public double getVolatility() {
        return volatility;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public GreekSet getGreeks() {
        return greeks;
    }
}
