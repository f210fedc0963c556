/*
 * Expires orders that are held as pending inside this system rather than working at a venue. Once
 * their expiration time is reached they go to EXPIRED with an empty comment. Until then, the
 * order's account is scheduled for reactivation at that time. Which orders count as held is
 * decided by orderStoredLocallyInTOS.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

public class ExpireWaitingOrderHandler implements ReactivationHandler {
    private final TimingContext timingContext;

    public ExpireWaitingOrderHandler(TimingContext timingContext) {
        this.timingContext = timingContext;
    }

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();

        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (!isAllocationSlaveOrder(order)) {
                // Slave orders are excluded before this check.
                if (orderStoredLocallyInTOS(order)) {
                    long expirationTime = order.getExpirationTime(timingContext);
                    // The comparison is inclusive: at the exact expiration instant the order
                    // expires.
                    if (context.getRealTime() >= expirationTime) {
                        result.addActivity(context.changeOrderStatus(orderId, OrderStatus.EXPIRED, ""));
                    } else {
                        result.setNextActivationTime(order.getAccountId(), expirationTime);
                    }
                }
            }
        }

        return result;
    }

    private boolean orderStoredLocallyInTOS(OrderData order) {
        // && binds tighter than ||, so the last clause needs all four parts together: a future
        // order, of type STOP, whose stop type is not STD and which has a non-zero trigger order
        // id. Example: a non-final order in WAIT_STOP qualifies on its own. A future STOP order
        // with stop type STD does not qualify unless its status or pair grouping matches one of
        // the earlier clauses.
        return !order.getStatus().isFinal() &&
                (order.getStatus() == OrderStatus.WAIT_COND || order.getStatus() == OrderStatus.WAIT_STOP ||
                        order.getOrderGroupType() == OrderGroupType.PAIR ||
                        order.isFutureOrder() && order.getType() == OrderType.STOP &&
                                order.getStopType() != StopType.STD && order.getTriggerOrderId() != 0);
    }
}
