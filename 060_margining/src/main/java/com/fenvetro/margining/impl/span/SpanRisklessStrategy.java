package com.fenvetro.margining.impl.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.margining.kit.span.CombinedCommodity;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides the riskless orders of SPAN results of one combined commodity: an order is riskless in a
 * scenario where it does not lose and pays nothing. Of the orders of one cancel group at most one
 * fills, so with per cancel group decisions only the group's worst order in the scenario is risky.
 */
public class SpanRisklessStrategy extends RisklessStrategy {
    private static final long serialVersionUID = 1L;

    private final CombinedCommodity commodity;
    private final List<SpanMarginingResult<?>> results;
    private final List<MarginablePricing> pricings;
    private final boolean perCancelGroup;

    /**
     * @param results the results whose orders are decided
     * @param pricings the prices of each result, by its index
     * @param perCancelGroup count only the worst order of a cancel group
     */
    public SpanRisklessStrategy(CombinedCommodity commodity, List<? extends SpanMarginingResult<?>> results,
        List<? extends MarginablePricing> pricings, boolean perCancelGroup)
    {
        this.commodity = commodity;
        this.results = new ArrayList<>(results);
        this.pricings = new ArrayList<>(pricings);
        this.perCancelGroup = perCancelGroup;
    }

    /**
     * Orders of none of the results (or of results of another commodity) are risky.
     */
    @Override
    public boolean isRiskless(MarginableOrder order, CoercedStrikeCalculator coercedStrikeCalculator, int scenarioIndex) {
        for (int j = 0; j < results.size(); j++) {
            SpanMarginingResult<?> result = results.get(j);
            if (!isOfCommodity(result))
                continue;
            int index = result.getOrders().indexOf(order);
            if (index < 0)
                continue;
            SpanMarginingResult.SpanResult orderResult = result.getOrderResult(order);
            if (orderResult == null)
                return false;
            double risk = orderResult.getRisk(scenarioIndex);
            if (risk >= 0 && result.calculateOrderCost(index, pricings.get(j), coercedStrikeCalculator) >= 0)
                return true;
            return perCancelGroup && isBeatenInCancelGroup(result, index, risk, scenarioIndex);
        }
        return false;
    }

    private boolean isOfCommodity(SpanMarginingResult<?> result) {
        CombinedCommodity own = result.getCombinedCommodity();
        return commodity == null || own == null || commodity.getCode().equals(own.getCode());
    }

    /**
     * @return true if another order of the order's cancel group loses more in the scenario (or as
     * much and comes first).
     */
    private static boolean isBeatenInCancelGroup(SpanMarginingResult<?> result, int index, double risk, int scenarioIndex) {
        List<? extends MarginableOrder> orders = result.getOrders();
        long group = orders.get(index).getCancelGroupId();
        if (group == 0)
            return false;
        for (int k = 0; k < orders.size(); k++) {
            MarginableOrder other = orders.get(k);
            if (k == index || other.getCancelGroupId() != group)
                continue;
            SpanMarginingResult.SpanResult otherResult = result.getOrderResult(other);
            if (otherResult == null)
                continue;
            double otherRisk = otherResult.getRisk(scenarioIndex);
            if (otherRisk < risk || otherRisk == risk && k < index)
                return true;
        }
        return false;
    }
}
