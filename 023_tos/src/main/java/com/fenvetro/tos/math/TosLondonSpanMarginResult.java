/*
 * Extends the London SPAN margining result so that it also carries the TOS margining context taken
 * from a PositionMarginContext and rebuilds its risk arrays during construction. The orders come
 * from the same PositionMarginContext, and the remaining inputs go straight to the superclass.
 * getMargin adds a path for results whose worst loss has not been computed yet.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.ScenarioBasedVolatilityCalculator;
import com.fenvetro.margining.impl.span.LondonSpanMarginingResult;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameters;
import com.fenvetro.tos.util.TimeProvider;

import java.util.Objects;

/**
 * @see LondonSpanMarginingResult
 */
public class TosLondonSpanMarginResult extends LondonSpanMarginingResult{

    /**
     * Assigned only after the superclass constructor returns, so getMarginingContext yields null
     * if it is called during superclass construction.
     */
    private final TosMarginingContext marginingContext;

    public TosLondonSpanMarginResult(PositionMarginContext pmc, MarginableMapping mapping, MarginableComposite composite,
                                     MarginablePosition position, FuturesMarginProfileParameters fmpp,
                                     MarginablePricing pricing, double accountFactor, boolean intradayAllowed,
                                     ScenarioBasedVolatilityCalculator calculator, CombinedCommodity commodity,
                                     RiskArrayParameters riskArrayParameters, CoercedStrikeCalculator coercedStrikeCalculator,
                                     boolean deliveryChargeAllowed, TimeProvider time)
    {
        super(mapping, composite, position, pmc.getOrders(), fmpp, accountFactor, intradayAllowed, calculator,
                deliveryChargeAllowed, time);
        // Throws NullPointerException for a null calculator; the check runs after super, which has
        // already received the value.
        Objects.requireNonNull(calculator);
        // Set before recalculateRiskArrays runs, so anything reached from that recalculation that
        // reads getMarginingContext gets the context rather than null.
        marginingContext = pmc.getMarginingContext();
        recalculateRiskArrays(pricing, commodity, riskArrayParameters, coercedStrikeCalculator);
    }

    public MarginingContext getMarginingContext() {
        return marginingContext;
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite,
                            CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Integer.MIN_VALUE marks a worst loss that has not been computed. The worst risk index is
        // then found from the given pricing, and the maximal risk at that index is returned with
        // its sign flipped. The composite argument is unused in this branch.
        if (worstLossIndex == Integer.MIN_VALUE) // worst loss is not calculated
            return -calculateMaximalRisk(false /* = already lost*/, getWorstRiskIndex(pricing,
                    coercedStrikeCalculator));
        return super.getMargin(pricing, composite, coercedStrikeCalculator);
    }
}
