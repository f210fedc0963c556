/*
 * Expires non-final day orders on equity or index underlyings once their expiration time has
 * passed. Until then, it asks for the account to be reactivated at that time. MOC and LOC orders
 * expire 15 minutes later than other day orders. A config switch turns the whole handler off.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.orders.reactivator.OrderReactivatorConfig;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;

import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

public class ExpireDayOrdersHandler implements ReactivationHandler {

    /**
     * Returned as-is when auto expiration is disabled, so no result object is allocated on that
     * path.
     */
    private static final ReactivationResult EMPTY_RESULT = ReactivationResult.emptyResult();

    /** Additional expiration time shift for MOC and LOC orders, 15 minutes */
    public static final long MOC_LOC_ORDERS_EXPIRATION_TIME_SHIFT = 15 * 60000L;

    private final OrderReactivatorConfig config;
    private final TimingContext timingContext;

    public ExpireDayOrdersHandler(OrderReactivatorConfig config, TimingContext timingContext) {
        this.config = config;
        this.timingContext = timingContext;
    }

    @Override
    public ReactivationResult process(ReactivationContext context) {
        // When disabled, no order expires and no next activation time is set.
        if (config.getDayOrdersAutoExpirationDisabled())
            return EMPTY_RESULT;

        ReactivationResult result = new ReactivationResult();

        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (!isAllocationSlaveOrder(order)) {
                // The checks run in order, so an order with a null underlying instrument is
                // filtered out by isAppropriateInstrumentType.
                if (order.isDayOrder() && !order.isFinal() && isAppropriateInstrumentType(order)) {
                    // Example: a LOC order whose schedule-based expiration is time T expires at T
                    // + 900000 ms. A limit order with the same T expires at T.
                    long expirationTime = order.getExpirationTime(timingContext) + additionalTime(order);
                    if (context.getRealTime() >= expirationTime) {
                        result.addActivity(context.changeOrderStatus(orderId, OrderStatus.EXPIRED, "Expired day order"));
                    } else {
                        // Sets a reactivation time per account, so the handler runs again when
                        // this order becomes due.
                        result.setNextActivationTime(order.getAccountId(), expirationTime);
                    }
                }
            }
        }

        return result;
    }

    private static long additionalTime(OrderData order) {
        // The value is 15 × 60000 = 900000 ms for MOC and LOC, and 0 for every other order type.
        return order.getType() == OrderType.MOC || order.getType() == OrderType.LOC ? MOC_LOC_ORDERS_EXPIRATION_TIME_SHIFT : 0;
    }

    private static boolean isAppropriateInstrumentType(OrderData order) {
        // An order with no underlying instrument never counts as a day order to expire here.
        Instrument underlyingInstrument = order.getUnderlyingInstrument();
        if (underlyingInstrument != null) {
            return underlyingInstrument.isEquity() || underlyingInstrument.getType() == InstrumentType.INDEX;
        }
        return false;
    }
}
