// Stands in for com.tdameritrade.frm...parameters.ISVIParameters of the outside volatility
// modelling library, which no registry serves: written from the client's calls.
package com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters;

/**
 * The five parameters of an SVI smile: the implied variance at log-moneyness k is
 * {@code alpha + beta * (rho * (k - mu) + sqrt((k - mu)^2 + sigma^2))}.
 */
public interface ISVIParameters {
    double getAlpha();

    double getBeta();

    double getRho();

    double getMu();

    double getSigma();
}
