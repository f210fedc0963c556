/*
 * Computes the equity and cash figures that a scenario based result asks for. Initialize stores
 * the shared context, which calculateOrderEquity, estimatePositionEquity and
 * calculateOrderBPEffect read, so it must run before them. Position equity is the sum of
 * calculateEquity over each component. Order equity finds each leg's price by mapping the leg to a
 * position component index.
 */
package com.fenvetro.margining.impl.scenario;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.kit.MarginingAtomBase;
import com.fenvetro.margining.kit.MarginingParametersValues;

import java.io.Serializable;

/**
 * Computes equities from the prices of the legs: the value of stocks and options; futures carry no
 * equity, their gains and losses are settled in cash.
 */
public class TOSMLScenarioCalculationStrategy implements ScenarioCalculationStrategy, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set by initialize and null until then; calculateOrderCost and calculateEquity do not read
     * it.
     */
    protected ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context;

    @Override
    public boolean initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context) {
        this.context = context;
        // Any context is accepted, so this strategy never declines to work.
        return true;
    }

    /**
     * The order's legs are priced through the context's mapping.
     */
    @Override
    public double calculateOrderEquity(int orderIndex, MarginablePricing pricing) {
        MarginableOrder order = context.getOrder(orderIndex);
        MarginableMapping mapping = context.getMapping();
        double equity = 0;
        for (int k = 0; k < order.getComponentCount(); k++) {
            // A leg whose instrument the mapping does not know gets a negative index and adds
            // nothing, since the pricing has no price for it. For example, an order with one
            // mapped stock leg and one unmapped leg is valued on the stock leg alone.
            int index = mapping.getComponentIndex(order.getMarginableInstrument(k));
            if (index >= 0)
                equity += equity(order.getMarginableInstrument(k), order.getCoercedComponentQuantity(k), pricing.getComponentPrice(index));
        }
        return equity;
    }

    @Override
    public double calculateOrderCost(MarginingAtomBase orderCost, MarginingParameters parameters, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // A null atom means the order pays no cash, or the result keeps no costs, so it has no
        // effect.
        if (orderCost == null)
            return 0;
        // Null parameters fall back to the default values; the pricing, composite and calculator
        // are passed to the atom unchanged.
        return orderCost.getBPEffect(1, Double.POSITIVE_INFINITY, parameters != null ? parameters : MarginingParametersValues.DEFAULT,
            pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double calculateEquity(MarginablePosition position, MarginablePricing pricing, int componentIndex) {
        double qty = position.getCoercedComponentQuantity(componentIndex);
        // A zero-quantity component is skipped before its instrument or price is read.
        if (qty == 0)
            return 0;
        return equity(position.getMarginableInstrument(componentIndex), qty, pricing.getComponentPrice(componentIndex));
    }

    @Override
    public double estimatePositionEquity(MarginablePricing pricing) {
        MarginablePosition position = context.getPosition();
        double equity = 0;
        for (int i = 0; i < position.getComponentCount(); i++)
            equity += calculateEquity(position, pricing, i);
        return equity;
    }

    /**
     * The order's equity less its loss in the scenario times the final multiplier.
     */
    @Override
    public double calculateOrderBPEffect(int orderIndex, int scenarioIndex, MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // For example, order equity 500, multiplier 2 and order loss 100 give 500 - 2 * 100 = 300.
        return calculateOrderEquity(orderIndex, pricing)
            - context.getRiskFinalMultiplier() * context.getResult().getOrderLoss(orderIndex, scenarioIndex);
    }

    private static double equity(MarginableInstrument mi, double qty, double price) {
        if (mi.getMarginableInstrumentType() == MarginableInstrumentType.FUTURE)
            return 0;
        // For example, quantity 3, price 1.5 and value factor 100 give 450; a short quantity gives
        // negative equity.
        return qty * price * MarginingUtil.getValueFactor(mi);
    }
}
