/*
 * Holds an immutable pair of weights, mode and modeBidGrAsk. Predefined instances combine the
 * values 0, 0.5 and 1, and SIMPLE_PRICE sets both weights to NaN.
 */
package com.fenvetro.tos.math;

public class OrderPriceCalculationMode {
    public static final double OPCM_ZERO = 0.0;

    public static final double OPCM_MIDDLE = 0.5;

    public static final double OPCM_FULL = 1;

    /**
     * NaN never equals itself, so code that detects this mode must use Double.isNaN rather than
     * ==.
     */
    public static final OrderPriceCalculationMode SIMPLE_PRICE = new OrderPriceCalculationMode(Double.NaN, Double.NaN);

    public static final OrderPriceCalculationMode NATURAL_PRICE = new OrderPriceCalculationMode(OPCM_ZERO, OPCM_MIDDLE);
    public static final OrderPriceCalculationMode UNNATURAL_PRICE = new OrderPriceCalculationMode(OPCM_FULL, OPCM_MIDDLE);
    public static final OrderPriceCalculationMode MIDDLE_PRICE = new OrderPriceCalculationMode(OPCM_MIDDLE, OPCM_MIDDLE);

    private final double mode;
    private final double modeBidGrAsk;

    public OrderPriceCalculationMode(double mode, double modeBidGrAsk) {
        this.mode = mode;
        this.modeBidGrAsk = modeBidGrAsk;
    }

    public double getMode() {
        return mode;
    }

    public double getModeBidGrAsk() {
        return modeBidGrAsk;
    }
}
