package com.fenvetro.tos.math.markprice;

/**
 * Strategy interface to calculate mark price of an instrument. Implementations may have different way
 * to calculate mark price basing on the data that is available
 */
public interface MarkPriceCalculator {
    /**
     * Calculates mark price
     */
    double calculate(MarkPriceContext context);
}
