/*
 * A singleton ArbFreePricePerSymbol that returns NaN for every symbol, null included, so it never
 * supplies an actual price.
 */
package com.fenvetro.tos.math;

public class NanArbFreePricePerSymbol implements ArbFreePricePerSymbol {

    private static final NanArbFreePricePerSymbol INSTANCE = new NanArbFreePricePerSymbol();

    public static NanArbFreePricePerSymbol getInstance() {
        return INSTANCE;
    }

    private NanArbFreePricePerSymbol() {
    }

    @Override
    public double get(String symbol) {
        return Double.NaN;
    }
}
