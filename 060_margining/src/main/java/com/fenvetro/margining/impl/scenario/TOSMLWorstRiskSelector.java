package com.fenvetro.margining.impl.scenario;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;

/**
 * Rebuilds the result for every scenario (with the orders not riskless in it) and chooses the one
 * that needs the most margin; the first of equal ones wins.
 */
public class TOSMLWorstRiskSelector extends WorstRiskSelector {
    private static final long serialVersionUID = 1L;

    @Override
    public int getWorstRiskIndex(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
        RisklessStrategy risklessStrategy)
    {
        ScenarioBasedMarginingResult<?> result = context.getResult();
        int worst = 0;
        double worstMargin = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < result.getScenarioCount(); i++) {
            result.rebuildResult(pricing, coercedStrikeCalculator, i);
            double margin = result.getMargin(i);
            if (margin > worstMargin) {
                worstMargin = margin;
                worst = i;
            }
        }
        return worst;
    }
}
