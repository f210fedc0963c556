/*
 * Single-order layout. It is valid only with exactly one order and matches when the search finds
 * no triggers and one order. Marking gives that order its own ids and clears its trigger and group
 * ids.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;
import java.util.List;

class AloneOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        // Only index 0 is marked; the layout relies on isValidGroup having enforced size 1.
        OrderData order = orders.get(0);
        setupOrderOwnIds(order, provider);
        order.setTriggerOrderId(0);
        order.setExternalTriggerOrderId(0);
        order.setOrderGroupId(0);
    }

    @Override
    public String isValidGroup(Collection<? extends OrderData> orders) {
        if (orders.size() != 1) {
            return String.format(Constants.EXACTLY_ORDERS_IN_GROUP, 1, OrderGroupMarker.ALONE.getFullName());
        }
        return null;
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        return searchContext.hasNoTriggers() && orders.size() == 1;
    }
}
