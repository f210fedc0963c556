package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marker strategy re-linking triggers that fire Condition orders in chain, so that they
 * end in One-Cancel-Other queue group (though trigger keeps its condition order id marking OCO orders).
 */
class QueueOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        // Maps old id to new id, so an order and any trigger pointing at it get the same new id
        // whichever is seen first. Example: with group ids 0 and ids 100 and 101 handed out, order
        // 7 becomes 100, and order 9 triggered by 7 becomes 101 triggered by 100.
        Map<Long, Long> idsMap = new HashMap<>();
        Map<Long, Long> groupIdsMap = new HashMap<>();
        Long undefinedValue = 0L;
        // 0 maps to itself, so an undefined trigger or group stays undefined and uses up no new
        // id.
        idsMap.put(undefinedValue, undefinedValue);
        groupIdsMap.put(undefinedValue, undefinedValue);
        for (OrderData order : orders) {
            long orderId = order.getOrderId();
            long triggerId = order.getTriggerOrderId();
            long groupId = order.getOrderGroupId();
            groupIdsMap.computeIfAbsent(groupId, k -> provider.getNextId());
            idsMap.computeIfAbsent(orderId, k -> provider.getNextId());
            idsMap.computeIfAbsent(triggerId, k -> provider.getNextId());
            Long newOrderId = idsMap.get(orderId);
            // An order whose id was 0 gets a fresh id of its own instead of sharing 0.
            order.setOrderId(newOrderId == 0 ? provider.getNextId() : newOrderId);
            order.setTriggerOrderId(idsMap.get(triggerId));
            order.setOrderGroupId(groupIdsMap.get(groupId));
        }
    }
}
