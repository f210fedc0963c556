// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters;

/**
 * Smile parameters with the log-moneyness range the smile is used in; outside it the smile is
 * flat at its edge value. Limits of 0 and 0 mean no range.
 */
public interface IVolatilityCurveParameters<P> {
    P getVolatilitySmileParameters();

    double getLowerLimit();

    void setLowerLimit(double lowerLimit);

    double getUpperLimit();

    void setUpperLimit(double upperLimit);
}
