/*
 * Marks an order riskless for margining unless it matches, by id, one of the orders that the
 * margin wrapper returns for the FUTURES trading type. The matching set is built once in the
 * constructor from the position context. Every later isRiskless call is only a lookup in that set.
 */
package com.fenvetro.tos.tda.margin.span;

import com.ameritrade.jasom.margins.service.domain.Order;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class TDAMLSpanRisklessStrategy extends RisklessStrategy {
    private static final long serialVersionUID = 2864822893542478841L;

    /**
     * TOS orders whose id matched an order returned by the wrapper. An order absent from the
     * wrapper's result never enters this set.
     */
    final Set<MarginableOrder> tosRiskyOrders;

    public TDAMLSpanRisklessStrategy(PositionMarginContext pmc) {
        List<OrderData> tosOrders = pmc.getOrders();
        TDAMarginWrapper wrapper = pmc.getWrapper();
        Set<Order> mlRiskyOrders = wrapper.getOrders(MLTradingType.FUTURES, pmc.getGlobalParameters(),
                pmc.getUnderlying(), pmc.getAccountMarginContext().getCoercedStrikeCalculator(),
                pmc.isForcePnrCalculation());
        // Matching is by id alone. A wrapper order with no TOS order of the same id adds nothing,
        // and an empty wrapper result leaves every order riskless.
        Set<Long> mlRiskyOrderIds = mlRiskyOrders.stream().map(Order::getId).collect(Collectors.toSet());
        this.tosRiskyOrders = tosOrders.stream()
                .filter(order -> mlRiskyOrderIds.contains(order.getOrderId()))
                .collect(Collectors.toSet());
    }

    @Override
    public boolean isRiskless(MarginableOrder orderData, CoercedStrikeCalculator coercedStrikeCalculator,
                              int scenarioIndex)
    {
        // The calculator and scenario index are ignored, so an order gets the same answer in every
        // scenario.
        return !tosRiskyOrders.contains(orderData);
    }
}
