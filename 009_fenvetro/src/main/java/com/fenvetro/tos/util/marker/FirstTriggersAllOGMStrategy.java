/*
 * Layout where the first order triggers every other order, with no OCO grouping. Marking only sets
 * ids and the trigger chain. It matches when a single trigger leads to exactly one triggered group
 * whose key is group id 0.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FirstTriggersAllOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        setIdAndTriggerId(orders, provider);
        // leave all group ids as they are - 0
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        if (searchContext.hasSingleTrigger()) {
            Map<Long, Set<OrderData>> orderGroups = searchContext.getTriggeredOrderGroups();
            // there should be only 1 orders group and should not contain any OCO orders
            if (orderGroups.size() != 1) {
                return false;
            }
            long orderGroupId = orderGroups.keySet().iterator().next();
            // Key 0 means the triggered orders carry no OCO group; a nonzero key is the case
            // FirstTriggersOcoOGMStrategy matches instead.
            return orderGroupId == 0;
        }
        return false;
    }

    @Override
    public void clearOco(Collection<? extends OrderData> orders) {
        // Resets only the internal group id; group type and external group id are left as they
        // are.
        orders.forEach(order -> order.setOrderGroupId(0));
    }
}
