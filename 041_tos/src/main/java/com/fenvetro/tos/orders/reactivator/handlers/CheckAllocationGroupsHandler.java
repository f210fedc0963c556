/*
 * Spreads a REJECTED status through allocation groups within one reactivation context. A first
 * pass records three things: every order id in the context, the masters of rejected slave orders,
 * and the masters already rejected. A rejected slave then rejects its master. Finally, every
 * rejected master rejects those of its slaves that are in the context and not yet rejected.
 * Because of this, a rejection on either side of a group reaches the whole group in a single pass.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongSet;

import java.util.Collection;

import static com.fenvetro.tos.data.OrderData.isAllocationMasterOrder;
import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

public class CheckAllocationGroupsHandler implements ReactivationHandler {
    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();

        // Holds every order id in this context. It is later used to limit which masters and slaves
        // this handler may change.
        LongSet affectedOrders = new LongHashSet(context.getAllOrderIds().length);
        LongSet mastersToBeRejected = new LongHashSet();
        LongHashMap<OrderData> rejectedMasters = new LongHashMap<OrderData>();
        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);

            // Only the slave's master id is taken here. The master itself is loaded later, and
            // only if it is in this context.
            if (isAllocationSlaveOrder(order) && order.getStatus() == OrderStatus.REJECTED) {
                OrderAllocationGroup group = order.getAllocationGroup();
                mastersToBeRejected.add(group.getMasterOrder().getOrderId());
            }

            if (isAllocationMasterOrder(order) && order.getStatus() == OrderStatus.REJECTED) {
                rejectedMasters.put(order.getOrderId(), order);
            }

            affectedOrders.add(orderId);
        }
        // Drops master ids that are not in this context, so a rejected slave never changes a
        // master outside the current set of orders.
        mastersToBeRejected.retainAll((Collection) affectedOrders);
        for (Long masterId : mastersToBeRejected) {
            OrderData master = rejectedMasters.get(masterId);
            // A master already in rejectedMasters was rejected before this pass and needs no new
            // status change.
            if (master == null) {
                master = context.getUpdatedOrder(masterId);
                if (master.getStatus() != OrderStatus.REJECTED) {
                    // The master is added to the map before its slaves are handled below, so the
                    // slaves of a newly rejected master are rejected in the same call.
                    rejectedMasters.put(masterId, master);
                    result.addActivity(context.changeOrderStatus(masterId, OrderStatus.REJECTED,
                            "One or more orders from allocation group were rejected."));
                }
            }
        }

        // Covers both masters that were already rejected and masters rejected just above.
        for (OrderData master : rejectedMasters.values()) {
            OrderAllocationGroup group = master.getAllocationGroup();
            for (OrderAllocationGroup.OrderEntry slave : group.getSlaveOrders()) {
                // Apply reject to affected orders only.
                if (affectedOrders.contains(slave.getOrderId())) {
                    OrderData slaveOrder = context.getUpdatedOrder(slave.getOrderId());
                    // Skipping slaves that are already rejected avoids recording a duplicate
                    // activity, for example for the slave that triggered the master's rejection.
                    if (slaveOrder.getStatus() != OrderStatus.REJECTED) {
                        result.addActivity(context.changeOrderStatus(slave.getOrderId(), OrderStatus.REJECTED,
                                "Master order from allocation group was rejected."));
                    }
                }
            }
        }

        return result;
    }
}
