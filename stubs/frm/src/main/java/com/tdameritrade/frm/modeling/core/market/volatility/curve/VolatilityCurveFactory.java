// Stand-in for the TDA modelling library (com.tdameritrade.frm), which no registry serves.
package com.tdameritrade.frm.modeling.core.market.volatility.curve;

import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.ISVIParameters;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.IVSAParameters;
import com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters.IVolatilityCurveParameters;

/**
 * Builds volatility curves from smile parameters. The log-moneyness k = ln(strike / forward) is
 * held within the parameters' limits unless both are 0.
 */
public final class VolatilityCurveFactory {
    private VolatilityCurveFactory() {
    }

    /**
     * volatility = sqrt(alpha + beta * (rho * (k - mu) + sqrt((k - mu)^2 + sigma^2))), at least 0.
     */
    public static IVolatilityCurve createSVICurve(IVolatilityCurveParameters<ISVIParameters> parameters) {
        ISVIParameters p = parameters.getVolatilitySmileParameters();
        double lower = parameters.getLowerLimit();
        double upper = parameters.getUpperLimit();
        return (strike, forward) -> {
            double k = limit(Math.log(strike / forward), lower, upper) - p.getMu();
            double variance = p.getAlpha() + p.getBeta() * (p.getRho() * k + Math.sqrt(k * k + p.getSigma() * p.getSigma()));
            return Math.sqrt(Math.max(0, variance));
        };
    }

    /**
     * volatility = (base + k * (k <= 0 ? delta1 : delta2))^2.
     */
    public static IVolatilityCurve createVSACurve(IVolatilityCurveParameters<IVSAParameters> parameters) {
        IVSAParameters p = parameters.getVolatilitySmileParameters();
        double lower = parameters.getLowerLimit();
        double upper = parameters.getUpperLimit();
        return (strike, forward) -> {
            double k = limit(Math.log(strike / forward), lower, upper);
            double smile = p.getSmileBase() + k * (k <= 0 ? p.getSmileDelta1() : p.getSmileDelta2());
            return smile * smile;
        };
    }

    private static double limit(double k, double lower, double upper) {
        if (lower == 0 && upper == 0)
            return k;
        return Math.max(lower, Math.min(upper, k));
    }
}
