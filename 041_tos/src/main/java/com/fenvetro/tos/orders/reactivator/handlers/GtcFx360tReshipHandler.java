/*
 * Re-sends working GTC orders routed to FX360T at the time set by the FX_AUTO_RESHIP schedule. The
 * reship time is worked out once per pass, starting from the beginning of today's server day. An
 * eligible order is reshipped only if it was last routed before that time and the time has now
 * passed. A reshipped order is set to QUEUED, reincarnated and then rerouted through the context.
 * Before the reship time, the order's account is scheduled to wake up at it.
 */
package com.fenvetro.tos.orders.reactivator.handlers;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.tos.util.TimeDef;

import static com.fenvetro.tos.data.OrderData.isAllocationSlaveOrder;

/**
 * Reships working GTC FX360T orders at the FX auto reship schedule time.
 */
public class GtcFx360tReshipHandler implements ReactivationHandler {
    private final TimingContext timingContext;

    public GtcFx360tReshipHandler(TimingContext timingContext) {
        this.timingContext = timingContext;
    }

    @Override
    public ReactivationResult process(ReactivationContext context) {
        ReactivationResult result = new ReactivationResult();
        // Computed once per pass, so every order is compared against the same reship instant.
        long reshipTime = getReshipTime();
        for (long orderId : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(orderId);
            if (requiresReship(order)) {
                if (tryReshipOrder(result, context.getRealTime(), order, reshipTime)) {
                    // Rerouting happens only after tryReshipOrder has already changed the order's
                    // status and reincarnated it.
                    result.addActivity(context.changeOrderRouting(order));
                }
            }
        }

        return result;
    }

    protected boolean tryReshipOrder(ReactivationResult result, long realTime, OrderData order, long reshipTime) {
        // Example: with a reship time of 17:00 and a real time of 17:05, an order routed at 09:00
        // is reshipped. An order routed at 17:02 is not, so an order is not sent again after it
        // has already been reshipped today.
        boolean reship = realTime >= reshipTime && order.getRouteTime() < reshipTime;
        if (reship) {
            // The order object itself is changed here, before changeOrderRouting is recorded.
            order.setStatus(OrderStatus.QUEUED);
            order.reincarnate();
        } else if (realTime < reshipTime) {
            result.setNextActivationTime(order.getAccountId(), reshipTime);
        }
        return reship;
    }

    protected long getReshipTime() {
        Schedule reshipSchedule = timingContext.getSchedule(TimingKey.FX_AUTO_RESHIP);
        // Takes the schedule's next start counted from the start of today's server day. A reship
        // time earlier today can therefore be in the past when the handler runs.
        return reshipSchedule.getNextStartTime(TimeDef.SERVER.today().day_start);
    }

    protected boolean requiresReship(OrderData order) {
        // A null order is skipped here, instead of failing on the calls that follow.
        return order != null &&
                !isAllocationSlaveOrder(order) &&
                order.getTTL() == OrderTTL.GTC &&
                order.getRouting() == Routing.FX360T &&
                order.getStatus() == OrderStatus.WORKING;
    }
}
