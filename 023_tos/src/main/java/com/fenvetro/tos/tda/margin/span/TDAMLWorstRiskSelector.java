/*
 * Picks the worst-risk scenario straight from the shared context instead of evaluating prices.
 */
package com.fenvetro.tos.tda.margin.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.margining.impl.scenario.WorstRiskSelector;

public class TDAMLWorstRiskSelector extends WorstRiskSelector {
    @Override
    public int getWorstRiskIndex(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
                                 RisklessStrategy risklessStrategy)
    {
        // Pricing, calculator and riskless strategy are ignored. The result is whatever index the
        // inherited context holds.
        return context.getWorstLossIndex();
    }
}
