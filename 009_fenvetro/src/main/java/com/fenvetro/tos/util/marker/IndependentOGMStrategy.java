/*
 * Layout of several unrelated orders. Marking gives each order its own ids and clears its trigger
 * and group ids. It matches when there are no triggers and the first entry of the no-trigger map
 * has key 0 with more than one order.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

class IndependentOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        for (OrderData order : orders) {
            setupOrderOwnIds(order, provider);
            order.setTriggerOrderId(0);
            order.setExternalTriggerOrderId(0);
            order.setOrderGroupId(0);
        }
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        if (searchContext.hasNoTriggers()) {
            Map<Long, Set<OrderData>> ordersWithNoTrigger = searchContext.getOrdersWithNoTrigger();
            // Reads only the first entry and assumes the map is non-empty; on an empty map next()
            // throws NoSuchElementException.
            Map.Entry<Long, Set<OrderData>> orderGroup = ordersWithNoTrigger.entrySet().iterator().next();
            return Long.valueOf(0L).equals(orderGroup.getKey()) && orderGroup.getValue().size() > 1;
        }
        return false;
    }
}
