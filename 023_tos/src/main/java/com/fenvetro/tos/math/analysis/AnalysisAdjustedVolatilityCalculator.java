/*
 * Works out the volatility an analysis run uses for one instrument at a given stressed underlying
 * price. calculateStressedVolatility starts from the volatility in AnalysisParameters. In stress
 * mode, and only for options, it scales the forward price by the ratio of stressed to base
 * underlying price and asks OptionSeriesVolatilityCalculator for a strike-sticky stressed
 * volatility. If that result is NaN it keeps the base volatility. adjustVolatility then adds the
 * parameters' vol adjustment and turns any result outside 0 to 1000 into NaN.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatilityCalculator;

public class AnalysisAdjustedVolatilityCalculator {

    private static final Logging log = Logging.getLogging(AnalysisAdjustedVolatilityCalculator.class);

    /**
     * Bounds and cap handed unchanged to the sticky-ratio calculator as its max ratio, min ratio
     * and stress-mode cap arguments.
     */
    public static final double MIN_VOLATILITY_STRESS_RATIO = 0.75;
    public static final double MAX_VOLATILITY_STRESS_RATIO = 1.5;
    public static final double STRESS_MODE_CAP_FOR_VOLATILITY = 2;
    public static final double VOLATILITY_MAX_VALUE = 1000;
    public static final double VOLATILITY_MIN_VALUE = 0;

    private AnalysisAdjustedVolatilityCalculator() {
    }

    public static double calculateStressedVolatility(Instrument instrument, double stressedUnderlyingPrice,
                                                     AnalysisParameters analysisParameters, long calculationDay, boolean isStressMode) {
        double volatility = analysisParameters.getVolatility(instrument);
        if (isStressMode && instrument.isOption()) {
            double baseUnderlyingPrice = analysisParameters.getPrice();

            // Stays 1 when the base price is NaN or zero, which avoids a division by zero and
            // leaves the stressed forward equal to the base forward; e.g. base 100 and stressed 90
            // give 0.9.
            double underlyingPriceRatio = 1.0;
            if (!Double.isNaN(baseUnderlyingPrice) && !TosMath.isZero(baseUnderlyingPrice)) {
                underlyingPriceRatio = stressedUnderlyingPrice / baseUnderlyingPrice;
            }

            volatility = calculateStressModeVolatility(instrument, baseUnderlyingPrice, volatility, analysisParameters, calculationDay,
                    underlyingPriceRatio);
        }

        return adjustVolatility(volatility, analysisParameters);
    }

    private static double calculateStressModeVolatility(Instrument instrument, double underlyingPrice, double volatility,
                                                        AnalysisParameters analysisParameters, long calculationDay, double underlyingPriceRatio) {
        double daysToExpiration = instrument.getDaysToExpirationMillis(calculationDay);
        double forwardPrice = MarginingHelper.calculateForwardPrice(analysisParameters.getInterestRate(instrument),
                analysisParameters.getYield(), underlyingPrice, daysToExpiration);
        // The stressed forward is the base forward times the price ratio, so a 10% drop in the
        // underlying also lowers the forward by 10%.
        double stressedVol = calculateStickyRatioVolatility(instrument, analysisParameters, forwardPrice,
                forwardPrice * underlyingPriceRatio);

        // NaN means no option series data or no result from the calculator, and the unstressed
        // volatility passed in is returned instead.
        if (!Double.isNaN(stressedVol)) {
            return stressedVol;
        }
        if (log.debugEnabled() && instrument.isOption()) {
            log.debug("Unable to calculate stressed vol for " + instrument + ". No vol stress will be applied.");
        }

        return volatility;
    }

    private static double adjustVolatility(double volatility, AnalysisParameters analysisParameters) {
        // NaN skips the adjustment, and since NaN fails both range comparisons it comes back as
        // NaN; e.g. 0.30 + 0.05 gives 0.35, while 0.02 - 0.05 gives -0.03, which becomes NaN.
        if (!Double.isNaN(volatility)) {
            volatility += analysisParameters.getVolAdjustment();
        }

        return volatility >= VOLATILITY_MIN_VALUE && volatility <= VOLATILITY_MAX_VALUE ? volatility : Double.NaN;
    }

    private static double calculateStickyRatioVolatility(Instrument instrument, AnalysisParameters analysisParameters, double forwardPrice,
                                                         double stressedForwardPrice) {
        OptionSeriesVolatility osv = analysisParameters.getOptionSeriesVolatility(instrument);
        // No option series volatility for this instrument yields NaN, which makes the caller fall
        // back to the base volatility.
        if (osv == null) {
            return Double.NaN;
        }
        return OptionSeriesVolatilityCalculator.getStrikeStickyRatioStressedVolatility(
                instrument.getStrike(), forwardPrice, stressedForwardPrice, MAX_VOLATILITY_STRESS_RATIO, MIN_VOLATILITY_STRESS_RATIO,
                STRESS_MODE_CAP_FOR_VOLATILITY, osv
        );
    }
}
