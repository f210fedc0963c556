/*
 * Runs one reactivation pass that first clears projected positions on the locked account of every
 * updated order, then routes each order except allocation slaves and re-indexes it into the
 * context's order index. Each order gets at most one of three outcomes: a recheck, a routing
 * change, or a later activation time for its account. Overnight orders are judged against the next
 * end time of the EXTO_TRADING schedule, counted from the start of the server's current day. All
 * activities go into one ReactivationResult that is returned to the caller.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.tos.util.TimeDef;

public class RerouteOrderHandler implements ReactivationHandler {
    private final TimingContext timingContext;

    public RerouteOrderHandler(TimingContext timingContext) {
        this.timingContext = timingContext;
    }

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();
        // This is a separate full pass, and it includes allocation slaves that the routing loop
        // skips, so every account in the batch is cleared before any order is routed.
        clearAccountsProjectedQuantities(context);
        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (OrderData.isAllocationSlaveOrder(order)) {
                continue;
            }
            routeOrder(result, context, order);
            // Re-indexing comes after routing so the index sees any routing or status that
            // routeOrder changed, such as an evening reship.
            context.getOrderIndex().index(order);
        }
        return result;
    }

    private void clearAccountsProjectedQuantities(ReactivationContext context) {
        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            context.getLockedAccounts().getLockedAccount(order.getAccountId()).clearProjectedPositions();
        }
    }

    /**
     * The branches are tested in order and the first match wins; an order that matches none of
     * them produces no activity.
     */
    private void routeOrder(ReactivationResult result, ReactivationContext context, OrderData order) {
        if (order.isWaitingForActivation())
            result.addActivity(context.checkOrderByRerouting(order));
        else if (order.getTTL().isOvernightHours())
            routeOvernightOrder(order, result, context);
        else if (order.getStatus().isNeedRerouting())
            result.addActivity(context.changeOrderRouting(order));
    }

    private void routeOvernightOrder(OrderData order, ReactivationResult result, ReactivationContext context) {
        // since we have server time, need to find the next exto schedule end time to mark when orders shall be re-routed
        Schedule reshipSchedule = timingContext.getSchedule(TimingKey.EXTO_TRADING);
        // The reship deadline is the next end of the EXTO_TRADING session after the server day's
        // start, not after the current real time.
        long reshipTime = reshipSchedule.getNextEndTime(TimeDef.SERVER.today().day_start);
        // For example, with reship time T, a WORKING order routed at T-10 and checked at T+5 is
        // reshipped, but one routed at T+1 is not.
        boolean eveningReship = order.getRouting().isNKnight() && order.getStatus() == OrderStatus.WORKING &&
            context.getRealTime() >= reshipTime && order.getRouteTime() < reshipTime;
        if (eveningReship) {
            // Routing and status are reset before changeOrderRouting so the change is built from
            // DEFAULT routing and ACCEPTED status.
            order.setRouting(Routing.DEFAULT);
            order.setStatus(OrderStatus.ACCEPTED);
            result.addActivity(context.changeOrderRouting(order));
        } else if (order.getStatus().isNeedRerouting()) {
            result.addActivity(context.changeOrderRouting(order));
        } else if (order.getStatus().isActive() && context.getRealTime() < reshipTime) {
            result.setNextActivationTime(order.getAccountId(), reshipTime);
        }
    }
}
