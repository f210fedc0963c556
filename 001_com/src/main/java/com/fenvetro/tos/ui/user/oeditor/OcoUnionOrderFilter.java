/*
 * Selects the live orders of one order group: an order passes if it carries the given group id, is
 * not a cancel, and its id is not referenced by any replace order in the union.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.user.bracket.OrderUnion;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class OcoUnionOrderFilter implements Predicate<OrderData> {
    private final long orderGroupId;
    private final Set<Long> replacedOrderIds;

    OcoUnionOrderFilter(long orderGroupId, OrderUnion<OrderData> orderUnion) {
        this.orderGroupId = orderGroupId;
        this.replacedOrderIds = findReplacedOrderIds(orderUnion.getAll());
    }

    @Override
    public boolean test(OrderData orderData) {
        return orderData.getOrderGroupId() == orderGroupId &&
            !orderData.isCancel() &&
            !replacedOrderIds.contains(orderData.getOrderId());
    }

    /**
     * Collects getRefOrderId of every replace order; the set is built once in the constructor, so
     * later changes to the union are not seen.
     */
    private static Set<Long> findReplacedOrderIds(List<OrderData> unionOrders) {
        return unionOrders.stream()
            .filter(OrderData::isReplace)
            .map(OrderData::getRefOrderId)
            .collect(Collectors.toSet());
    }
}
