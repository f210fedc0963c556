/*
 * Chooses how pricing parameters are prepared for each instrument: instruments whose underlying is
 * a future go to the SPAN parameters, and all others go to the risk-based ones. Both delegates and
 * this class use the same scenario volatility calculator. Callers reach the logic through the
 * single INSTANCE, because the constructor is private.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.tos.data.Instrument;

/**
 * The real {@code PricingParametersPreparer} implementation.
 * It determines which PricingParameters to use for the instrument
 * and delegates the computation to the underlying specific implementation.
 */
@SuppressWarnings("unused")
public class RealPricingParametersPreparer extends ScenarioBasedMarginingResult.BasicPricingParameters {
    private static final long serialVersionUID = -8798442326988200974L;
    /**
     * Both delegates are created once when the class loads and are shared by every call.
     */
    private static final RBMarginingResult.RBPricingParameters RBM = new RBMarginingResult.RBPricingParameters(TosScenarioBasedVolatilityCalculator.INSTANCE);
    private static final SpanMarginingResult.SpanPricingParameters SPAN = new SpanMarginingResult.SpanPricingParameters(TosScenarioBasedVolatilityCalculator.INSTANCE);

    public static final RealPricingParametersPreparer INSTANCE = new RealPricingParametersPreparer();

    private RealPricingParametersPreparer() {
        super(TosScenarioBasedVolatilityCalculator.INSTANCE);
    }

    @Override
    public PricingParameters preparePricingParameters(MarginingContext context, PricingParameters fpp,
                                                      MarginableInstrument instrument, CoercedStrikeCalculator coercedStrikeCalculator) {
        // The instrument must be an Instrument, or the cast throws ClassCastException. An
        // underlying that is a future selects SPAN; any other underlying selects the risk-based
        // parameters.
        if (((Instrument) instrument).getUnderlyingInstrument().isFuture()) {
            return SPAN.preparePricingParameters(context, fpp, instrument, coercedStrikeCalculator);
        } else {
            return RBM.preparePricingParameters(context, fpp, instrument, coercedStrikeCalculator);
        }
    }
}
