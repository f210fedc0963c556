/*
 * Tells the auto-executor whether automatic order execution may run now, by checking the current
 * trading time against the auto-trading schedule kept in the shared timing context.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.orders.autoexecutor.processing.TDAUResolver;
import com.fenvetro.tos.util.TradingTime;

public class TDAUResolverImpl implements TDAUResolver {

    private final TimingContext timingContext;

    public TDAUResolverImpl(TimingContext timingContext) {
        this.timingContext = timingContext;
    }

    @Override
    public boolean isAutoTradingTime(OrderData order) {
        Schedule autoTradingSchedule = timingContext.getSchedule(TimingKey.AUTO_TRADING);
        // The order argument is never read, so every order gets the same answer at a given moment.
        return autoTradingSchedule.matches(TradingTime.getMillis());
    }
}
