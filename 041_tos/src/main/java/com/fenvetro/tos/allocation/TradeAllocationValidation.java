package com.fenvetro.tos.allocation;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.util.List;

/**
 * Class for validating of trade allocation.
 */
public class TradeAllocationValidation {
    private static final String FINAL_ORDERS_OUT_OF_TIME =
        "Users are allowed to allocate current day fills for final orders from the last fill time until 5pm CT.";
    private static final String NON_FINAL_ORDERS_OUT_OF_TIME =
        "Users are allowed to allocate current day fills for non-final orders only from 3pm until 5pm CT.";

    /**
     * Check if current time is allowed for allocation orders through {@link TimingContext}.
     * <p>If it's not allowed, provides corresponding message and add invalid executions to <code>invalidExecutions</code>.
     * @param order to check
     * @param timingContext  to check allocation time
     * @param executionsForValidation executions for validation
     * @param invalidExecutions executions that doesn't pass verification
     * @return <code>null</code> if allocation is allowed to current time, "Users are allowed ..." if it's not allowed
     */
    public static String verifyTradeAllocationForOrangeAccount(
        OrderData order,
        TimingContext timingContext,
        List<ExecutionData> executionsForValidation,
        List<ExecutionData> invalidExecutions)
    {
        long currentTime = TradingTime.getMillis();
        // All day checks compare CST day ids.
        Timing.Day currentDay = Timing.CST.getByTime(currentTime);

        for (ExecutionData execution : executionsForValidation) {
            // Fills from another CST day are invalid whatever the schedule says.
            if (currentDay.day_id != Timing.CST.getByTime(execution.getTime()).day_id) {
                invalidExecutions.add(execution);
            }
        }

        if (order.isFinal()) {
            Schedule schedule = timingContext.getSchedule(TimingKey.FINAL_ORDERS_ALLOCATION);
            // Out of the window when the schedule's next start falls on a different CST day than
            // now.
            if (currentDay.day_id != Timing.CST.getByTime(schedule.getNextStartTime(currentTime)).day_id) {
                // Out of time, every execution is invalid, replacing the other-day list.
                invalidExecutions.clear();
                invalidExecutions.addAll(executionsForValidation);
                return FINAL_ORDERS_OUT_OF_TIME;
            }
        } else {
            Schedule schedule = timingContext.getSchedule(TimingKey.NON_FINAL_ORDERS_ALLOCATION);
            if (!schedule.matches(TradingTime.getMillis())) {
                invalidExecutions.clear();
                invalidExecutions.addAll(executionsForValidation);
                return NON_FINAL_ORDERS_OUT_OF_TIME;
            }
        }
        // Null means allowed, yet invalidExecutions may still hold fills from other days.
        return null;
    }
}
