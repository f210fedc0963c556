/*
 * Answers scenario calls from results the TDA margin library has already computed and placed in
 * the context, rather than computing them. initialize only stores that context, which every other
 * method reads, so it must run first. Order equity, position equity, order risk and buying-power
 * effect are all reads of stored results. Order cost is the only computed value, and both
 * calculateEquity overloads throw UnsupportedOperationException.
 */
package com.fenvetro.tos.tda.margin.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationContext;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;
import com.fenvetro.margining.kit.MarginingAtomBase;

/**
 * Implementation of ScenarioCalculationStrategy, which uses data computed in TDAML ScenarioBasedMarginingResult class.
 */
public class TDAMLScenarioCalculationStrategy implements ScenarioCalculationStrategy {

    /**
     * Set by initialize; null before that, so every method that reads it would throw
     * NullPointerException.
     */
    protected ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context;

    @Override
    public boolean initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context) {
        this.context = context;
        return true;
    }

    @Override
    public double calculateOrderEquity(int orderIndex, MarginablePricing pricing) {
        // The pricing argument is ignored; the stored equity is returned unchanged.
        return context.getOrdersResult(orderIndex).getEquity();
    }

    public double calculateEquity(MarginablePosition position, MarginablePricing pricing) {
        throw new UnsupportedOperationException("TDA Margin Library calculates equity internally.");
    }

    @Override
    public double calculateOrderCost(MarginingAtomBase orderCost, MarginingParameters parameters, MarginablePricing pricing,
                                     MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Cost is the negated margin at the order's maximum quantity; for example, a margin of 250
        // gives a cost of -250. parameters may arrive as null, as from
        // TDAMLSpanCalculationStrategy.processRiskyOrder, and are passed through unchanged.
        double maxQty = orderCost.getMaxQuantity(orderCost.getOrder(), parameters, composite, coercedStrikeCalculator);
        return -orderCost.getMargin(maxQty, 0, parameters, pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double calculateEquity(MarginablePosition position, MarginablePricing pricing, int componentIndex) {
        throw new UnsupportedOperationException("TDA Margin Library calculates equity internally.");
    }

    @Override
    public double estimatePositionEquity(MarginablePricing pricing) {
        // Reads the stored position equity; pricing is ignored.
        return context.getPositionResult().getEquity();
    }

    @Override
    public double calculateOrderBPEffect(int orderIndex, int scenarioIndex, MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        // The scenarioIndex argument is ignored; the context's worst-loss scenario is used. Risks
        // are profits and losses (negative for a loss): with equity 1000, risk -200 and multiplier
        // 1.5 the result is 1000 - 300 = 700.
        return calculateOrderEquity(orderIndex, pricing) + calculateOrderRisk(orderIndex, context.getWorstLossIndex());
    }

    public double calculateOrderRisk(Integer orderIndex, int scenarioIndex) {
        // For example, a multiplier of 2 and a stored risk of -50 in that scenario give -100.
        return context.getRiskFinalMultiplier() * context.getOrdersResult(orderIndex).getRisk(scenarioIndex);
    }
}
