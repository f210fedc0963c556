/*
 * Supplies a SPAN result's equities, minimums and risky-order totals by passing work to a scenario
 * calculation strategy and reading the results stored in a scenario calculation context.
 * initialize stores both objects and initializes the scenario strategy, so it must run before any
 * other method. Until it runs, both fields are null. Equities and order costs come from the
 * scenario strategy; minimums are read from the context's stored position and order results.
 */
package com.fenvetro.margining.impl.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationContext;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;

import java.io.Serializable;

/**
 * Takes equities from the scenario strategy and minimums from the results in the context.
 */
public class TOSMLSpanCalculationStrategy implements SpanCalculationStrategy, Serializable {
    private static final long serialVersionUID = 1L;

    protected ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context;
    protected ScenarioCalculationStrategy scenarioCalculationStrategy;

    @Override
    public boolean initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context,
        ScenarioCalculationStrategy scenarioCalculationStrategy)
    {
        this.context = context;
        this.scenarioCalculationStrategy = scenarioCalculationStrategy;
        // The boolean returned is the scenario strategy's own initialization result; the two
        // fields are set whether or not it succeeds.
        return scenarioCalculationStrategy.initialize(context);
    }

    @Override
    public double calculatePositionEquity(MarginablePricing pricing) {
        return scenarioCalculationStrategy.estimatePositionEquity(pricing);
    }

    @Override
    public double calculatePositionMinimum(MarginablePricing pricing) {
        // The minimum is read from the position result already held by the context, not computed
        // from the given pricing.
        return context.getPositionResult().getMinimum();
    }

    @Override
    public double calculateOrderEquity(int orderIndex, MarginablePricing pricing) {
        return scenarioCalculationStrategy.calculateOrderEquity(orderIndex, pricing);
    }

    @Override
    public double calculateOrderMinimum(MarginableOrder order, MarginablePosition orderPosition, MarginablePricing pricing) {
        int index = context.getIndexOfOrder(order);
        // An order the context does not know has index -1 and contributes a minimum of 0 instead
        // of failing.
        return index < 0 ? 0 : context.getOrdersResult(index).getMinimum();
    }

    /**
     * @return the minimum of the context's position, or of the order that is the given position.
     */
    @Override
    public double calculateMinimum(MarginablePosition position, MarginablePricing pricing) {
        // The comparison is by identity, so only the very position object held by the context
        // matches; an equal but distinct object falls through to the order lookup.
        if (position == context.getPosition())
            return context.getPositionResult().getMinimum();
        // A position that is not an order, or an order absent from the context, gets index -1 and
        // so a minimum of 0.
        int index = position instanceof MarginableOrder ? context.getIndexOfOrder((MarginableOrder) position) : -1;
        return index < 0 ? 0 : context.getOrdersResult(index).getMinimum();
    }

    @Override
    public void processRiskyOrder(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
        SpanMarginingResult.SpanResult totalResult, int orderIndex, int scenarioIndex)
    {
        // Each call adds this order's cost, equity and minimum onto totalResult's running sums, so
        // processing the same order twice counts it twice; orderIndex must be valid for the
        // context's orders.
        double cost = scenarioCalculationStrategy.calculateOrderCost(context.getOrdersCost(orderIndex), null, pricing,
            context.getComposite(), coercedStrikeCalculator);
        totalResult.setRiskyOrdersCost(totalResult.getRiskyOrdersCost() + cost);
        totalResult.setEquity(totalResult.getEquity() + calculateOrderEquity(orderIndex, pricing));
        totalResult.setMinimum(totalResult.getMinimum() + context.getOrdersResult(orderIndex).getMinimum());
    }
}
