/*
 * Expires non-final, non-slave orders whose time-to-live is ETH or EXTO. The expiration time comes
 * from the order and the shared TimingContext. Orders that are past due go to EXPIRED, with a
 * comment naming the TTL. Otherwise the order's account is asked to be reactivated at the
 * expiration time.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

public class ExpireOrdersHandler implements ReactivationHandler {
    private final TimingContext timingContext;

    public ExpireOrdersHandler(TimingContext timingContext) {
        this.timingContext = timingContext;
    }

    @Override
    public ReactivationResult process(ReactivationContext context) {
        // Real time is read once, so every order in this pass is compared against the same
        // instant.
        long realTime = context.getRealTime();
        ReactivationResult result = new ReactivationResult();

        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (!isAllocationSlaveOrder(order)) {
                if (!order.isFinal()) {
                    // Only ETH and EXTO orders are handled here; other TTL values are left to
                    // other handlers.
                    if (order.getTTL() == OrderTTL.ETH || order.getTTL() == OrderTTL.EXTO) {
                        checkExpiration(result, order, realTime, context);
                    }
                }
            }
        }

        return result;
    }

    private void checkExpiration(ReactivationResult result, OrderData order, long realTime, ReactivationContext context) {
        long expirationTime = order.getExpirationTime(timingContext);
        // The comparison is inclusive: an order whose expiration equals the real time is expired
        // now, not rescheduled.
        if (realTime >= expirationTime) {
            // The comment includes the TTL's string form, for example "Expired ETH order".
            String comment = "Expired " + order.getTTL() + " order";
            result.addActivity(context.changeOrderStatus(order.getOrderId(), OrderStatus.EXPIRED, comment));
        } else {
            result.setNextActivationTime(order.getAccountId(), expirationTime);
        }
    }
}
