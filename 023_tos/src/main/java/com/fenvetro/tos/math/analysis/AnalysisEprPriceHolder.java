/*
 * Pairs an expected price range with a direction so callers can test for a missing range and get
 * one absolute move size: the upper bound, the lower bound, or the larger of both.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.risks.ExpectedPriceRange;

public class AnalysisEprPriceHolder {
    private final ExpectedPriceRange epr;
    private final PnrToEprDirection direction;

    public AnalysisEprPriceHolder(ExpectedPriceRange epr, PnrToEprDirection direction) {
        this.epr = epr;
        this.direction = direction;
    }

    /**
     * Callers check this before the other accessors, which dereference the range directly.
     */
    public boolean isEmpty() {
        return epr == null;
    }

    public double getUpper() {
        return epr.getUpper();
    }

    public double getLower() {
        return epr.getLower();
    }

    /**
     * Example for UP_AND_DOWN: upper 0.12 and lower -0.15 give max(0.12, 0.15) = 0.15; a direction
     * matching no case yields NaN.
     */
    public double getAbsEprByDirection() {
        switch (direction) {
            case UP:
                return Math.abs(getUpper());
            case DOWN:
                return Math.abs(getLower());
            case UP_AND_DOWN:
                double upperValue = Math.abs(getUpper());
                double lowerValue = Math.abs(getLower());
                return Math.max(upperValue, lowerValue);
            default:
                return Double.NaN;
        }
    }
}
