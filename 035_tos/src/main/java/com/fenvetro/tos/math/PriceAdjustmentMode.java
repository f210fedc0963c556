package com.fenvetro.tos.math;

/**
 * Only SIGMA scales the value by lambda. DOLLAR and PERCENT apply the value directly.
 */
public enum PriceAdjustmentMode {

    /**
     * adjust price by value in dollars (absolute price variation)
     */
    DOLLAR,

    /**
     * adjust price by value in percents (relative price variation)
     */
    PERCENT,

    /**
     * adjust price by lambda: fair value +- value * lambda,
     * where value is 1 or arbfreePrice
     */
    SIGMA

}
