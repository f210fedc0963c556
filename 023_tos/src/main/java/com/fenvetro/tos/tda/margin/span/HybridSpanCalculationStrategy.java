/*
 * Routes SPAN equity and minimum calls between a TOSMLSpanCalculationStrategy and a
 * TDAMLSpanCalculationStrategy, depending on whether the position or an order is a future option.
 * initialize must run first. It sets up both delegates, stores the context for order lookups and
 * caches the flags. The TOS delegate always gets a fresh TOSMLScenarioCalculationStrategy, while
 * the TDAML delegate receives the scenario strategy passed in. calculateMinimum always goes to
 * TDAML and processRiskyOrder always goes to TOS.
 */
package com.fenvetro.tos.tda.margin.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationContext;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;
import com.fenvetro.margining.impl.scenario.TOSMLScenarioCalculationStrategy;
import com.fenvetro.margining.impl.span.SpanCalculationStrategy;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.margining.impl.span.TOSMLSpanCalculationStrategy;

/**
 * HybridSpanCalculationStrategy calculates positions and orders equities and minimums
 * from the corresponding data components depending on the position/order composition:
 * - It uses the TOS Span lib equity and minimum in case of futures options and the ML Span lib in any other case.
 */
public class HybridSpanCalculationStrategy implements SpanCalculationStrategy {
    protected final TOSMLSpanCalculationStrategy tosmlSpanCalculationStrategy = new TOSMLSpanCalculationStrategy();
    protected final TDAMLSpanCalculationStrategy tdamlSpanCalculationStrategy = new TDAMLSpanCalculationStrategy();

    /**
     * Kept so that calculateOrderMinimum can turn an order object back into its index.
     */
    protected ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context;
    protected boolean isPositionFutureOption;
    /**
     * Indexed like the context's orders; null before initialize runs.
     */
    protected boolean[] isOrderFutureOption;

    public boolean initialize(ScenarioCalculationContext<? extends ScenarioBasedMarginingResult.Result> context,
                              ScenarioCalculationStrategy scenarioCalculationStrategy) {
        // The TOS SPAN side gets its own new scenario strategy, so the caller's
        // scenarioCalculationStrategy reaches only the TDAML side.
        tosmlSpanCalculationStrategy.initialize(context, new TOSMLScenarioCalculationStrategy());
        // The TDAML delegate calls initialize on scenarioCalculationStrategy with this same
        // context, so the caller need not initialize it beforehand.
        tdamlSpanCalculationStrategy.initialize(context, scenarioCalculationStrategy);
        this.context = context;
        MarginablePosition position = context.getPosition();
        isPositionFutureOption = MarginingUtil.isFutureOption(position, position);
        isOrderFutureOption = new boolean[context.getOrders().size()];
        for (int i = 0; i < isOrderFutureOption.length; i++) {
            MarginableOrder order = context.getOrder(i);
            isOrderFutureOption[i] = MarginingUtil.isFutureOption(order, order);
        }
        // Returns true whatever the delegates report.
        return true;
    }

    public double calculatePositionEquity(MarginablePricing pricing) {
        // One flag covers the whole position, so position equity and position minimum always come
        // from the same library.
        if (isPositionFutureOption) {
            return tosmlSpanCalculationStrategy.calculatePositionEquity(pricing);
        }
        return tdamlSpanCalculationStrategy.calculatePositionEquity(pricing);
    }

    public double calculatePositionMinimum(MarginablePricing pricing) {
        if (isPositionFutureOption) {
            return tosmlSpanCalculationStrategy.calculatePositionMinimum(pricing);
        }
        return tdamlSpanCalculationStrategy.calculatePositionMinimum(pricing);
    }

    public double calculateOrderEquity(int orderIndex, MarginablePricing pricing) {
        // An orderIndex outside the context's order count throws ArrayIndexOutOfBoundsException
        // here.
        if (isOrderFutureOption[orderIndex]) {
            return tosmlSpanCalculationStrategy.calculateOrderEquity(orderIndex, pricing);
        }
        return tdamlSpanCalculationStrategy.calculateOrderEquity(orderIndex, pricing);
    }

    public double calculateOrderMinimum(MarginableOrder order, MarginablePosition orderPosition, MarginablePricing pricing) {
        // The flag is found through the order's index in the stored context. For example, if
        // getIndexOfOrder returns 2, the decision uses isOrderFutureOption[2].
        if (isOrderFutureOption[context.getIndexOfOrder(order)]) {
            return tosmlSpanCalculationStrategy.calculateOrderMinimum(order, orderPosition, pricing);
        }
        return tdamlSpanCalculationStrategy.calculateOrderMinimum(order, orderPosition, pricing);
    }

    public double calculateMinimum(MarginablePosition position, MarginablePricing pricing) {
        // Not routed: this goes to the TDAML delegate, which throws UnsupportedOperationException.
        return tdamlSpanCalculationStrategy.calculateMinimum(position, pricing);
    }

    public void processRiskyOrder(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator,
                                  SpanMarginingResult.SpanResult totalResult, int orderIndex, int scenarioIndex) {
        // Risky orders are always processed by the TOS SPAN delegate, whatever the flags say.
        tosmlSpanCalculationStrategy.processRiskyOrder(pricing, coercedStrikeCalculator, totalResult, orderIndex, scenarioIndex);
    }
}
