package com.fenvetro.tos.qdext.volatility;

import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.ISVIParameters;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.IVSAParameters;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.SVIParameters;
import com.tdameritrade.frm.modeling.core.finance.curves.volatility.parameterized.parameters.VSAParameters;
import com.tdameritrade.frm.modeling.core.market.volatility.curve.IVolatilityCurve;
import com.tdameritrade.frm.modeling.core.market.volatility.curve.VolatilityCurveFactory;
import com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters.IVolatilityCurveParameters;
import com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters.SVICurveParameters;
import com.tdameritrade.frm.modeling.core.market.volatility.curve.parameters.VSACurveParameters;
import com.tdameritrade.frm.modeling.core.market.volatility.shock.StickyRatio;

/**
 * Static helpers that evaluate a series' volatility smile from its SVI or VSA parameters.
 */
public class OptionSeriesVolatilityCalculator {

    private OptionSeriesVolatilityCalculator() {
    }

    /**
     * Returns the stressed volatility based on the {@link StickyRatio} ratio of the pre-shocked volatility
     * @param strike strike price
     * @param price Price of the instrument without shock.
     * @param stressedPrice Price of the instrument with shock.
     * @param maxRatio maximum stricky ratio
     * @param minRatio minimum sticky ratio
     * @param volatilityCap volatility cap
     * @param optionSeriesVolatility option series volatility
     * @return the stressed volatility based on the {@link StickyRatio} ratio of the pre-shocked volatility
     */
    public static double getStrikeStickyRatioStressedVolatility(
        double strike,
        double price,
        double stressedPrice,
        double maxRatio,
        double minRatio,
        double volatilityCap,
        OptionSeriesVolatility optionSeriesVolatility) {
        StickyRatio stickyRatio = new StickyRatio(maxRatio, minRatio, volatilityCap);
        IVolatilityCurve curve = getCurve(optionSeriesVolatility);
        if (null == curve) {
            // When no curve can be built, NaN is returned instead of an exception.
            return Double.NaN;
        }
        return stickyRatio.calculateStressedVolatility(curve, strike, price, stressedPrice);
    }

    /**
     * Builds the curve lazily and caches it on the series object; a new curve is built only while
     * the cache is null. SVI is tried first, and only when all five SVI parameters are non-NaN.
     * Construction exceptions are swallowed so that a failed build leaves the cache null for the
     * next step.
     */
    static IVolatilityCurve getCurve(OptionSeriesVolatility optionSeriesVolatility) {
        if (optionSeriesVolatility.getCurveCache() == null && !Double.isNaN(optionSeriesVolatility.getAlpha()) && !Double.isNaN(optionSeriesVolatility.getBeta()) &&
            !Double.isNaN(optionSeriesVolatility.getRho()) && !Double.isNaN(optionSeriesVolatility.getMu()) && !Double.isNaN(optionSeriesVolatility.getSigma())) {
            try {
                SVIParameters.SVIParametersBuilder builder = new SVIParameters.SVIParametersBuilder();
                ISVIParameters svp = builder.setAlpha(optionSeriesVolatility.getAlpha()).setBeta(optionSeriesVolatility.getBeta())
                    .setRho(optionSeriesVolatility.getRho()).setMu(optionSeriesVolatility.getMu())
                    .setSigma(optionSeriesVolatility.getSigma()).buildSVIParameters();
                IVolatilityCurveParameters<ISVIParameters> p = SVICurveParameters.createSVICurveParameters(svp);
                p.setLowerLimit(optionSeriesVolatility.getSmile_low_limit());
                p.setUpperLimit(optionSeriesVolatility.getSmile_high_limit());
                optionSeriesVolatility.setCurveCache(VolatilityCurveFactory.createSVICurve(p));
            } catch (Exception ignored) {
            }
        }
        // This step runs when the SVI parameters contained NaN, SVI construction threw, or no
        // curve was cached before.
        if (optionSeriesVolatility.getCurveCache() == null) {
            try {
                VSAParameters.VSAParametersBuilder builder = new VSAParameters.VSAParametersBuilder();
                IVSAParameters vsp = builder.setSmileBase(optionSeriesVolatility.getSmile_base()).setSmileDelta1(optionSeriesVolatility.getSmile_k1())
                    .setSmileDelta2(optionSeriesVolatility.getSmile_k2()).buildVSAParameters();
                IVolatilityCurveParameters<IVSAParameters> p = VSACurveParameters.createVSACurveParameters(vsp);
                p.setLowerLimit(optionSeriesVolatility.getSmile_low_limit());
                p.setUpperLimit(optionSeriesVolatility.getSmile_high_limit());
                optionSeriesVolatility.setCurveCache(VolatilityCurveFactory.createVSACurve(p));
            } catch (Exception ignored) {
            }
        }

        // Returns null when both SVI and VSA construction failed.
        return (IVolatilityCurve) optionSeriesVolatility.getCurveCache();
    }


    /**
     *
     * @param optionSeriesVolatility option series volatility object
     * @param strike strike
     * @param forwardPrice forward price
     * @return  Returns the volatility (annualized standard deviation) assuming
     *          the law of one price for the given strike. The strikes must
     *          be represented as real numbers, and not options pairs.
     */
    public static double getStrikeVolatility(OptionSeriesVolatility optionSeriesVolatility, double strike, double forwardPrice) {
        // The legacy formula is used only when alpha is NaN and the lower limit is not negative; a
        // NaN lower limit also counts as not negative. Every other case goes through getCurve,
        // which may still fall back to a VSA curve.
        if (Double.isNaN(optionSeriesVolatility.getAlpha()) && !(optionSeriesVolatility.getSmile_low_limit() < 0)) {
            return calculateLegacySmileValue(optionSeriesVolatility, strike, forwardPrice);
        }
        return calculateNewSmileValue(optionSeriesVolatility, strike, forwardPrice);
    }

    /**
     *
     * @param optionSeriesVolatility option series volatility object
     * @param strike strike
     * @param forwardPrice forward price
     * @return  Returns the volatility (annualized standard deviation) assuming
     *          the law of one price for the given strike. The strikes must
     *          be represented as real numbers, and not options pairs. This calculation is based on SVI model
     */
    private static double calculateNewSmileValue( OptionSeriesVolatility optionSeriesVolatility, double strike, double forwardPrice) {
        double vol = Double.NaN;
        IVolatilityCurve curve = getCurve(optionSeriesVolatility);
        if (curve != null) {
            vol = curve.getVolatility(strike, forwardPrice);
        }
        return vol;
    }

    /**
     *@param optionSeriesVolatility option series volatility object
     * @param strike strike
     * @param forwardPrice forward price
     * @return  Returns the volatility (annualized standard deviation) assuming
     *          the law of one price for the given strike. The strikes must
     *          be represented as real numbers, and not options pairs. This calculation is based on VSA model
     */
    private static double calculateLegacySmileValue(OptionSeriesVolatility optionSeriesVolatility, double strike, double forwardPrice) {
        // Limits of 0 and 0 mean no clamping. Otherwise the strike is clamped into [low, high], so
        // with limits 90 and 110 a strike of 120 becomes 110.
        if (optionSeriesVolatility.getSmile_low_limit() != 0.0 || optionSeriesVolatility.getSmile_high_limit() != 0.0) {
            if (strike < optionSeriesVolatility.getSmile_low_limit()) {
                strike = optionSeriesVolatility.getSmile_low_limit();
            }
            if (strike > optionSeriesVolatility.getSmile_high_limit()) {
                strike = optionSeriesVolatility.getSmile_high_limit();
            }
        }
        double delta = OptionSeriesVolatility.getDelta(strike, forwardPrice);
        // Slope k1 applies for delta <= 0 and k2 for positive delta. For example, base 0.2, delta
        // -0.1 and k1 0.5 pass 0.15 to getVolatility.
        return OptionSeriesVolatility.getVolatility(optionSeriesVolatility.getSmile_base() +
            delta * (delta <= 0 ? optionSeriesVolatility.getSmile_k1() : optionSeriesVolatility.getSmile_k2()));
    }
}
