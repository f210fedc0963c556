package com.fenvetro.margining.impl.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationContext;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;

/**
 * Computes the equities and minimums of a SPAN result and adds risky orders to its total.
 */
public interface SpanCalculationStrategy {
    /**
     * Also initializes the scenario strategy on the context.
     *
     * @return false if the strategies cannot work on the context.
     */
    boolean initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context,
        ScenarioCalculationStrategy scenarioCalculationStrategy);

    double calculatePositionEquity(MarginablePricing pricing);

    double calculatePositionMinimum(MarginablePricing pricing);

    double calculateOrderEquity(int orderIndex, MarginablePricing pricing);

    double calculateOrderMinimum(MarginableOrder order, MarginablePosition orderPosition, MarginablePricing pricing);

    double calculateMinimum(MarginablePosition position, MarginablePricing pricing);

    /**
     * Adds the order's cost and equity to the total of a scenario it is risky in.
     */
    void processRiskyOrder(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
        SpanMarginingResult.SpanResult totalResult, int orderIndex, int scenarioIndex);
}
