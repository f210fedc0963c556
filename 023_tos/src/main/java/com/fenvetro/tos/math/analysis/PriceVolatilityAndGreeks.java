/*
 * Immutable result of pricing one instrument: its price, the volatility used and its greeks.
 * Pricer builds it, and createNaN stands for an instrument that cannot be priced.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.math.GreekSet;

public class PriceVolatilityAndGreeks {

    private final GreekSet greekSet;
    private final double price;
    private final double volatility;

    public PriceVolatilityAndGreeks(double price, double volatility, GreekSet greekSet) {
        this.greekSet = greekSet;
        this.price = price;
        this.volatility = volatility;
    }

    public GreekSet getGreekSet() {
        return greekSet;
    }

    public double getPrice() {
        return price;
    }

    public double getVolatility() {
        return volatility;
    }

    /**
     * Both the greeks and the scalars are NaN, so callers can test the price with Double.isNaN
     * rather than checking for null.
     */
    public static PriceVolatilityAndGreeks createNaN() {
        GreekSet greeks = new GreekSet();
        greeks.setNaN();
        return new PriceVolatilityAndGreeks(Double.NaN, Double.NaN, greeks);
    }
}
