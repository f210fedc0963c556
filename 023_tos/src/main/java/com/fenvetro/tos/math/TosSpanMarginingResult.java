/*
 * Extends the TOSML SPAN margining result to carry the TOS margining context taken from a
 * PositionMarginContext and to rebuild its risk arrays during construction. The orders also come
 * from that PositionMarginContext; the other inputs go straight to the superclass.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.ScenarioBasedVolatilityCalculator;
import com.fenvetro.margining.impl.span.TOSMLSpanMarginingResult;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameters;
import com.fenvetro.tos.util.TimeProvider;

import java.util.Objects;

public class TosSpanMarginingResult extends TOSMLSpanMarginingResult{

    /**
     * Assigned after super returns, so getMarginingContext yields null if it is invoked during
     * superclass construction.
     */
    private final TosMarginingContext marginingContext;

    public TosSpanMarginingResult(PositionMarginContext pmc, MarginableMapping mapping, MarginableComposite composite,
                                     MarginablePosition position, FuturesMarginProfileParameters fmpp,
                                     MarginablePricing pricing, double accountFactor, boolean intradayAllowed,
                                     ScenarioBasedVolatilityCalculator calculator, CombinedCommodity commodity,
                                     RiskArrayParameters riskArrayParameters, CoercedStrikeCalculator coercedStrikeCalculator,
                                     boolean deliveryChargeAllowed, TimeProvider time)
    {
        super(mapping, composite, position, pmc.getOrders(), fmpp, accountFactor, intradayAllowed, calculator,
                deliveryChargeAllowed, time);
        // Fails with NullPointerException on a null calculator, after super has already been given
        // it.
        Objects.requireNonNull(calculator);
        marginingContext = pmc.getMarginingContext();
        // Runs last, once marginingContext is set, so the recalculation can read the context
        // through getMarginingContext.
        recalculateRiskArrays(pricing, commodity, riskArrayParameters, coercedStrikeCalculator);
    }

    /**
     * Narrows the return type to TosMarginingContext so that callers need no cast.
     */
    @Override
    public TosMarginingContext getMarginingContext() {
        return marginingContext;
    }

}
