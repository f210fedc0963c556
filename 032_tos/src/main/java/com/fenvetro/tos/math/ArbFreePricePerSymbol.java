package com.fenvetro.tos.math;

/**
 * Maps a symbol to a price; one implementation always returns NaN.
 */
public interface ArbFreePricePerSymbol {
    double get(String symbol);
}
