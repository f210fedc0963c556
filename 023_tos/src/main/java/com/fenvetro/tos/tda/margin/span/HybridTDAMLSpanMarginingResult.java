/*
 * Specializes the TDAML SPAN margining result by giving the parent the hybrid SPAN and scenario
 * strategies and a TOSMLWorstRiskSelector. As a result, equity and minimum for future options are
 * routed to the TOS side, as those strategies decide. It also builds its own riskless strategy and
 * narrows which component minimums count toward the result.
 */
package com.fenvetro.tos.tda.margin.span;

import com.ameritrade.jasom.margins.service.domain.Component;
import com.ameritrade.jasom.margins.service.spanmargin.SPANRiskArray;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.margining.impl.scenario.TOSMLWorstRiskSelector;
import com.fenvetro.margining.impl.span.SpanRisklessStrategy;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameters;
import com.fenvetro.tos.math.PositionMarginContext;

import java.util.Collections;

public class HybridTDAMLSpanMarginingResult extends TDAMLSpanMarginingResult {

    public HybridTDAMLSpanMarginingResult(PositionMarginContext pmc, MarginableMapping mapping, MarginableComposite composite, MarginablePosition position,
                                          FuturesMarginProfileParameters fmpp, MarginablePricing pricing, double accountFactor,
                                          boolean intradayAllowed, CombinedCommodity commodity, RiskArrayParameters riskArrayParameters,
                                          boolean deliveryChargeAllowed) {
        // Each instance gets new strategy objects of its own, so their cached context and flags
        // belong to this result alone.
        super(pmc, mapping, composite, position, fmpp, pricing, accountFactor, intradayAllowed,
                commodity, riskArrayParameters, new HybridSpanCalculationStrategy(),
                new HybridScenarioCalculationStrategy(), new TOSMLWorstRiskSelector(), deliveryChargeAllowed );
    }

    @Override
    protected RisklessStrategy createRisklessStrategy() {
        // Built from this single result and the inherited pricing, each wrapped in a one-element
        // list, together with the inherited commodity.
        return new SpanRisklessStrategy(
                commodity, Collections.singletonList(this), Collections.singletonList(pricing),
                true
        );
    }

    /**
     * Adds component minimums only for short option components.
     */
    @Override
    protected void addMinimumToResult(Component component, SPANRiskArray componentRiskArray, TDAMLSpanResult result) {
        // For example, a component that is short 3 options with a risk-array minimum of 40 raises
        // the result minimum by 40. A long option, or any component that is not an option, leaves
        // the minimum unchanged.
        if (component.getSecurity().isOption() && component.getSecurityQuantity() < 0) {
            result.setMinimum(result.getMinimum() + componentRiskArray.getMinimum());
        }
    }
}
