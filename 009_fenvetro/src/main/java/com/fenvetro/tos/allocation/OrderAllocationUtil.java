/*
 * Static helpers for allocation orders: they group orders by allocation order ID and derive a
 * slave order's status and signed quantity from given orders.
 */
package com.fenvetro.tos.allocation;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

import java.util.Collection;

/**
 * Order allocation related methods.
 */
public class OrderAllocationUtil {

    private OrderAllocationUtil() {}

    public static LongMap<LongMap<OrderData>> findGroups(Collection<? extends OrderData> orders) {
        LongMap<LongMap<OrderData>> groups = new LongHashMap<LongMap<OrderData>>();
        for (OrderData order : orders) {
            if (OrderData.isAllocationOrder(order)) {
                // A group is created on the first order seen for each allocation order ID, and is
                // keyed inside by order ID.
                LongMap<OrderData> group = groups.get(order.getAllocOrderId());
                if (group == null)
                    groups.put(order.getAllocOrderId(), group = new LongHashMap<OrderData>());
                group.put(order.getOrderId(), order);
            }
        }
        return groups;
    }

    public static boolean isSynchronizableOrderStatus(OrderStatus status) {
        return status != OrderStatus.ACCEPTED && status != OrderStatus.PENDING && status != OrderStatus.QUEUED;
    }

    public static OrderStatus getSlaveOrderStatus(OrderData masterOrder) {
        // Master statuses ACCEPTED, PENDING and QUEUED give WORKING; any other status is copied as
        // is.
        return isSynchronizableOrderStatus(masterOrder.getStatus()) ? masterOrder.getStatus() : OrderStatus.WORKING;
    }

    public static void scaleOrderQuantity(OrderData order, double absQuantity, boolean changeSign) {
        // Keeps the order's own sign and uses only the size of absQuantity: with order quantity
        // -200 and absQuantity 50 the result is -50, or 50 with changeSign.
        double quantity = Math.abs(absQuantity) * Math.signum(order.getQuantity());
        order.scaleQuantity(changeSign ? -quantity : quantity);
    }

}
