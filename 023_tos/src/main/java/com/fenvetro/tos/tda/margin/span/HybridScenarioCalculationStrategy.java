/*
 * Routes scenario margining calls between two delegates: a TOSMLScenarioCalculationStrategy and a
 * TDAMLScenarioCalculationStrategy. initialize must run first. It hands the same context to both
 * delegates and records, once, whether the position and each order is a future option. Position
 * equity estimates and order equity then follow those flags. Order cost, both position-equity
 * overloads, order risk and buying-power effect each go to a fixed delegate, whatever the flags
 * say.
 */
package com.fenvetro.tos.tda.margin.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationContext;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;
import com.fenvetro.margining.impl.scenario.TOSMLScenarioCalculationStrategy;
import com.fenvetro.margining.kit.MarginingAtomBase;

/**
 * HybridScenarioCalculationStrategy calculates positions and orders equities
 * from the corresponding data components depending on the position/order composition:
 * - It uses the TOS scenario lib equity in case of futures options and the ML scenario lib in any other case.
 *
 * It also invokes `initialize` of both the TOS and the ML scenario calculation strategies with the same context.
 */
public class HybridScenarioCalculationStrategy implements ScenarioCalculationStrategy {

    /**
     * Both delegates live as long as this object, and each call to initialize reinitializes both
     * of them.
     */
    protected final TOSMLScenarioCalculationStrategy tosmlScenarioCalculationStrategy = new TOSMLScenarioCalculationStrategy();
    protected final TDAMLScenarioCalculationStrategy tdamlScenarioCalculationStrategy = new TDAMLScenarioCalculationStrategy();
    /**
     * Set by initialize; until then it keeps the default false.
     */
    protected boolean isPositionFutureOption;
    /**
     * Holds one flag per order, in the context's order sequence. It is null until initialize runs,
     * so any order call made earlier throws NullPointerException.
     */
    protected boolean[] isOrderFutureOption;

    @Override
    public boolean initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context) {
        tosmlScenarioCalculationStrategy.initialize(context);
        tdamlScenarioCalculationStrategy.initialize(context);
        MarginablePosition position = context.getPosition();
        isPositionFutureOption = MarginingUtil.isFutureOption(position, position);
        // The array length follows the context's order count, so an orderIndex at or beyond that
        // count throws ArrayIndexOutOfBoundsException in calculateOrderEquity.
        isOrderFutureOption = new boolean[context.getOrders().size()];
        for (int i = 0; i < isOrderFutureOption.length; i++) {
            MarginableOrder order = context.getOrder(i);
            isOrderFutureOption[i] = MarginingUtil.isFutureOption(order, order);
        }
        // Returns true without consulting the delegates' own initialize results.
        return true;
    }

    @Override
    public double calculateOrderEquity(int orderIndex, MarginablePricing pricing) {
        // For example, with orders [future option, stock], index 0 is answered by the TOS delegate
        // and index 1 by the TDAML delegate.
        if (isOrderFutureOption[orderIndex]) {
            return tosmlScenarioCalculationStrategy.calculateOrderEquity(orderIndex, pricing);
        }
        return tdamlScenarioCalculationStrategy.calculateOrderEquity(orderIndex, pricing);
    }

    /**
     * No flag check here: this always goes to the TDAML delegate, whose calculateEquity throws
     * UnsupportedOperationException.
     */
    public double calculateEquity(MarginablePosition position, MarginablePricing pricing) {
        return tdamlScenarioCalculationStrategy.calculateEquity(position, pricing);
    }

    @Override
    public double calculateOrderCost(MarginingAtomBase orderCost, MarginingParameters parameters,
                                     MarginablePricing pricing, MarginableComposite composite,
                                     CoercedStrikeCalculator coercedStrikeCalculator) {
        // Order cost is computed the TDAML way for every order, future options included.
        return tdamlScenarioCalculationStrategy.calculateOrderCost(orderCost, parameters, pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double calculateEquity(MarginablePosition position, MarginablePricing pricing, int componentIndex) {
        // Also goes straight to the TDAML delegate, which throws UnsupportedOperationException for
        // this overload as well.
        return tdamlScenarioCalculationStrategy.calculateEquity(position, pricing, componentIndex);
    }

    @Override
    public double estimatePositionEquity(MarginablePricing pricing) {
        // A single flag covers the whole position, so the entire estimate comes from one library.
        if (isPositionFutureOption) {
            return tosmlScenarioCalculationStrategy.estimatePositionEquity(pricing);
        }
        return tdamlScenarioCalculationStrategy.estimatePositionEquity(pricing);
    }

    @Override
    public double calculateOrderBPEffect(int orderIndex, int scenarioIndex, MarginablePricing pricing,
                                         CoercedStrikeCalculator coercedStrikeCalculator) {
        // Buying-power effect always comes from the TOS delegate, even for orders whose equity the
        // flags send to TDAML.
        return tosmlScenarioCalculationStrategy.calculateOrderBPEffect(orderIndex, scenarioIndex, pricing, coercedStrikeCalculator);
    }

    public double calculateOrderRisk(Integer orderIndex, int worstRiskScenarioIndex) {
        // Risk always comes from stored TDAML results: the context's risk multiplier times the
        // order's risk in the given scenario.
        return tdamlScenarioCalculationStrategy.calculateOrderRisk(orderIndex, worstRiskScenarioIndex);
    }
}
