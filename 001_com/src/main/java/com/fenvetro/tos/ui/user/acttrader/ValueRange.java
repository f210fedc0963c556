/*
 * Holds two double limits and answers whether a value falls between them by passing lower limit,
 * value and upper limit, in that order, to PriceStat.isCorresponding.
 */
package com.fenvetro.tos.ui.user.acttrader;

import org.jetbrains.annotations.NonNls;

/**
 * Simple range based on {@code double} values.
 */
public class ValueRange implements IRange {
    private double lowerLimit;
    private double upperLimit;

    public ValueRange(double lowerLimit, double upperLimit) {
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    @Override
    public boolean isCorresponding(double value) {
        return PriceStat.isCorresponding(lowerLimit, value, upperLimit);
    }
    
    @Override
    @NonNls
    public String toString() {
        return "ValueRange{" +
            "lowerLimit=" + lowerLimit +
            ", upperLimit=" + upperLimit +
            '}';
    }
}
