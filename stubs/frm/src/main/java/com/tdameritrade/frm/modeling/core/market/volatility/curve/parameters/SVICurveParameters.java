// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters;

import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.ISVIParameters;

/**
 * Curve parameters of an SVI smile.
 */
public final class SVICurveParameters {
    private SVICurveParameters() {
    }

    public static IVolatilityCurveParameters<ISVIParameters> createSVICurveParameters(ISVIParameters parameters) {
        return new CurveParameters<>(parameters);
    }
}
