/*
 * Layout of orders that cancel one another without any trigger. Each order gets the OCO type, zero
 * triggers, one shared group id and one shared external group id. It matches when there are no
 * triggers and the first key of the no-trigger map is nonzero.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OcoOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        // One group id is drawn before the loop and shared by all orders; a single order gets
        // group id 0 instead.
        long oco_id = orders.size() > 1 ? provider.getNextId() : 0;
        long ext_group_id = 0;
        for (OrderData order : orders) {
            // The external group id becomes the first nonzero external id found, read before
            // setupOrderOwnIds runs; any orders before that one get 0.
            if (ext_group_id == 0) {
                ext_group_id = order.getExternalOrderId();
            }
            setupOrderOwnIds(order, provider);
            order.setTriggerOrderId(0);
            order.setExternalTriggerOrderId(0);
            order.setExternalGroupOrderId(ext_group_id);
            order.setOrderGroupType(OrderGroupType.OCO);
            order.setOrderGroupId(oco_id);
        }
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        if (searchContext.hasNoTriggers()) {
            Map<Long, Set<OrderData>> ordersWithNoTrigger = searchContext.getOrdersWithNoTrigger();
            // only one orders group should be in set
            long orderGroupId = ordersWithNoTrigger.keySet().iterator().next();
            return orderGroupId != 0;
        }
        return false;
    }
}
