package com.fenvetro.margining.impl.scenario;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.kit.MarginingAtomBase;

/**
 * Computes the equities and costs a scenario based result needs.
 */
public interface ScenarioCalculationStrategy {
    /**
     * @return false if the strategy cannot work on the context.
     */
    boolean initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context);

    /**
     * @return equity of the order's legs at the prices.
     */
    double calculateOrderEquity(int orderIndex, MarginablePricing pricing);

    /**
     * @return buying power effect of the cash the order pays (negative for a debit).
     */
    double calculateOrderCost(MarginingAtomBase orderCost, MarginingParameters parameters, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * @return equity of one component of the position at the prices.
     */
    double calculateEquity(MarginablePosition position, MarginablePricing pricing, int componentIndex);

    /**
     * @return equity of the context's position at the prices.
     */
    double estimatePositionEquity(MarginablePricing pricing);

    /**
     * @return buying power effect of the order alone in the scenario.
     */
    double calculateOrderBPEffect(int orderIndex, int scenarioIndex, MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator);
}
