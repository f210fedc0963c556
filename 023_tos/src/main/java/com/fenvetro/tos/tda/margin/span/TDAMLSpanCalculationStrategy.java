/*
 * Answers SPAN calls by reading equities and minimums that the TDA margin library stored in the
 * context, or by forwarding to the scenario strategy given to initialize. initialize must run
 * first, since it sets both the context and that strategy and initializes the strategy with the
 * same context. processRiskyOrder is the only method that changes state: it adds a risky order's
 * cost and equity into running totals.
 */
package com.fenvetro.tos.tda.margin.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationContext;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;
import com.fenvetro.margining.impl.span.SpanCalculationStrategy;
import com.fenvetro.margining.impl.span.SpanMarginingResult;

/**
 * Implementation of SpanCalculationStrategy, which uses data computed in TDAML ScenarioBasedMarginingResult class.
 */
public class TDAMLSpanCalculationStrategy implements SpanCalculationStrategy {

    protected ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context;
    protected ScenarioCalculationStrategy scenarioCalculationStrategy;

    public boolean initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context,
                              ScenarioCalculationStrategy scenarioCalculationStrategy) {
        this.context = context;
        this.scenarioCalculationStrategy = scenarioCalculationStrategy;
        // Returns the scenario strategy's own initialize result.
        return scenarioCalculationStrategy.initialize(context);
    }

    public double calculatePositionEquity(MarginablePricing pricing) {
        // Position equity comes from the scenario strategy's estimate, not directly from the
        // context.
        return scenarioCalculationStrategy.estimatePositionEquity(pricing);
    }

    public double calculatePositionMinimum(MarginablePricing pricing) {
        return context.getPositionResult().getMinimum();
    }

    public double calculateOrderEquity(int orderIndex, MarginablePricing pricing) {
        return scenarioCalculationStrategy.calculateOrderEquity(orderIndex, pricing);
    }

    public double calculateOrderMinimum(MarginableOrder order, MarginablePosition orderPosition, MarginablePricing pricing) {
        // The order object is resolved to its index in the context to fetch the stored minimum;
        // orderPosition and pricing are not used.
        return context.getOrdersResult(context.getIndexOfOrder(order)).getMinimum();
    }

    public double calculateMinimum(MarginablePosition position, MarginablePricing pricing) {
        throw new UnsupportedOperationException("TDA Margin Library calculates minimum internally.");
    }

    public void processRiskyOrder(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
                                  SpanMarginingResult.SpanResult totalResult, int orderIndex, int scenarioIndex) {
        // No margining parameters are supplied, so the scenario strategy computes the cost with
        // null parameters.
        double orderCost = scenarioCalculationStrategy.calculateOrderCost(
                context.getOrdersCost(orderIndex), null,
                pricing, context.getComposite(), coercedStrikeCalculator);
        double orderEquity = calculateOrderEquity(orderIndex, pricing);
        // Both totals accumulate across calls. For example, a cost of -250 and an equity of 1000
        // added to totals of -100 and 500 give -350 and 1500. scenarioIndex is not used here.
        totalResult.setRiskyOrdersCost(totalResult.getRiskyOrdersCost() + orderCost);
        totalResult.setEquity(totalResult.getEquity() + orderEquity);
    }
}
