// Stands in for com.tdameritrade.frm...parameters.IVSAParameters of the outside volatility
// modelling library, which no registry serves: written from the client's calls.
package com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters;

/**
 * The three parameters of a VSA smile: at log-moneyness d the smile value is
 * {@code smileBase + d * smileDelta1} below the forward and {@code smileBase + d * smileDelta2}
 * above it, and the implied variance is the square of the smile value.
 */
public interface IVSAParameters {
    double getSmileBase();

    double getSmileDelta1();

    double getSmileDelta2();
}
