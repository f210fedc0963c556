/*
 * Puts every order into one Overflatten group that shares a single new group id and a single
 * external group id, with all trigger links cleared. A set is recognized by the type already on
 * its orders, not by the search context.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.List;

/**
 * Marker strategy links several orders into an Overflatten group, using group marker and its own order type.
 */
class OverflattenOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        // One id is drawn for the whole group, before the per-order ids are set up.
        long groupId = provider.getNextId();
        // The external ids are read before setupOrderOwnIds runs. If several are non-zero, findAny
        // may return any of them, and 0 is used when none is set.
        long extGroupId = orders.stream().mapToLong(OrderData::getExternalOrderId)
                .filter(extOrderId -> extOrderId != 0)
                .findAny()
                .orElse(0);
        for (OrderData order : orders) {
            setupOrderOwnIds(order, provider);
            order.setTriggerOrderId(0L);
            order.setExternalTriggerOrderId(0L);
            order.setExternalGroupOrderId(extGroupId);
            order.setOrderGroupId(groupId);
            order.setOrderGroupType(OrderGroupType.OVERFLATTEN);
        }
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        // This is true as soon as one order already has the OVERFLATTEN type.
        return orders.stream().anyMatch(o -> o.getOrderGroupType() == OrderGroupType.OVERFLATTEN);
    }
}
