package com.fenvetro.margining;

/**
 * Receives the coefficients of a margining polynomial. The polynomial is linear in the prices it
 * was taken at:
 * <ul>
 * <li>BP effect = free + underlying * underlyingPrice + sum(margin[i] * componentPrice[i]),
 * plus illegal shares counted separately;</li>
 * <li>equity = equity coefficient (the equity at those prices);</li>
 * <li>liquidation threshold = freeLiqThreshold + liqThreshold * underlyingPrice.</li>
 * </ul>
 */
public interface MarginingPolynomialAccumulator {
    void addIllegalSharesCoef(double c);

    void addFreeCoef(double c);

    void addUnderlyingCoef(double c);

    void addEquityCoef(double c);

    void addFreeLiqThresholdCoef(double c);

    void addLiqThresholdCoef(double c);

    void addMarginCoef(int index, double c);
}
