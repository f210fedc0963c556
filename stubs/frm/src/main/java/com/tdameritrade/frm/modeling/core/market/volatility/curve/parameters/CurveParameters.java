// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters;

/**
 * Smile parameters of some kind with their limits.
 */
class CurveParameters<P> implements IVolatilityCurveParameters<P> {
    private final P parameters;
    private double lowerLimit;
    private double upperLimit;

    CurveParameters(P parameters) {
        this.parameters = parameters;
    }

    @Override public P getVolatilitySmileParameters() { return parameters; }
    @Override public double getLowerLimit() { return lowerLimit; }
    @Override public void setLowerLimit(double lowerLimit) { this.lowerLimit = lowerLimit; }
    @Override public double getUpperLimit() { return upperLimit; }
    @Override public void setUpperLimit(double upperLimit) { this.upperLimit = upperLimit; }
}
