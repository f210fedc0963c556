package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FirstTriggersOcoOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        setIdAndTriggerId(orders, provider);
        // set OCO for first level
        long oco_id = 0;
        // Every order gets the first nonzero external id met in list order as its external group
        // id.
        long ext_group_id = 0;
        for (OrderData order : orders) {
            if (ext_group_id == 0) {
                ext_group_id = order.getExternalOrderId();
            }
            order.setOrderGroupId(oco_id);
            order.setExternalGroupOrderId(ext_group_id);
            // advance OCO id
            if (oco_id == 0) {
                // add new OCO group id if there remains more unprocessed orders in level
                oco_id = orders.size() > 2 ? provider.getNextId() : 0;
            }
        }
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        // Matches a single trigger whose triggered orders all share one nonzero group id.
        if (searchContext.hasSingleTrigger()) {
            Map<Long, Set<OrderData>> orderGroups = searchContext.getTriggeredOrderGroups();
            // there should be only 1 orders group and should contain all OCO orders
            if (orderGroups.size() != 1) {
                return false;
            }
            long orderGroupId = orderGroups.keySet().iterator().next();
            return orderGroupId != 0;
        }
        return false;
    }
}
