package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.impl.scenario.TOSMLScenarioCalculationStrategy;

/**
 * Scenario calculation strategy whose position equity is the sum of the equities of all position components.
 */
@SuppressWarnings("UnusedDeclaration")
public class RBScenarioCalculationStrategy extends TOSMLScenarioCalculationStrategy {
    /**
     * Sums the equity of every component of the position; a position with no components gives an
     * equity of 0.
     */
    public double calculateEquity(MarginablePosition p, MarginablePricing pricing) {
        double res = 0;
        for (int i = 0; i < p.getComponentCount(); i++)
            res += calculateEquity(p, pricing, i);
        return res;
    }
}
