// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * Read side of a security's quote: prices and the volatility inputs for option pricing.
 */
public interface MarketQuoteInterface {
    double getBid();

    double getAsk();

    double getLast();

    double getImpliedVolatility();

    double getImpliedYield();

    double getInterestRate();

    double getIvSmileBase();

    double getIvSmileDelta1();

    double getIvSmileDelta2();

    double getIvCurveLowerLimit();

    double getIvCurveUpperLimit();

    double getIvCurveAlpha();

    double getIvCurveBeta();

    double getIvCurveMu();

    double getIvCurveRho();

    double getIvCurveSigma();
}
