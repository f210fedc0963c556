// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters;

import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.IVSAParameters;

/**
 * Curve parameters of a VSA smile.
 */
public final class VSACurveParameters {
    private VSACurveParameters() {
    }

    public static IVolatilityCurveParameters<IVSAParameters> createVSACurveParameters(IVSAParameters parameters) {
        return new CurveParameters<>(parameters);
    }
}
