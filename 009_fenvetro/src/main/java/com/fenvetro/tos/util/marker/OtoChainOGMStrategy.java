/*
 * Links the orders into a trigger chain in list order: each order is triggered by the one before
 * it. The chain is recognized when the search finds more than one distinct trigger id.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.List;

/**
 * Marker strategy {@link #markOrders linking} orders in chain so that each next order is triggered by previous one.
 */
class OtoChainOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        // Zero marks "no trigger", so the first order is the chain's root; the search removes key
        // 0 from its trigger map.
        long triggerId = 0;
        long extTriggerId = 0;
        for (OrderData order : orders) {
            setupOrderOwnIds(order, provider);
            order.setTriggerOrderId(triggerId);
            order.setExternalTriggerOrderId(extTriggerId);
            order.setOrderGroupId(0);
            // The id is read after setupOrderOwnIds has run, so the next order points at the newly
            // assigned id; own ids 5, 6, 7 get trigger ids 0, 5, 6.
            triggerId = order.getOrderId();
            extTriggerId = order.getExternalOrderId();
        }
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        // The order list is ignored here, and only the trigger count from the search decides the
        // match.
        return searchContext.hasMultipleTriggers();
    }
}
