// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.volatility.curve;

/**
 * A volatility smile of one expiration.
 */
public interface IVolatilityCurve {
    /**
     * @return annualized volatility at the strike for the forward price.
     */
    double getVolatility(double strike, double forwardPrice);
}
