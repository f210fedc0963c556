/*
 * Supplies the current time and the trading-day start in seconds, plus a TimingContext.
 */
package com.fenvetro.tos.utilities;

import com.fenvetro.tos.live.TimingContext;

public interface TradingHoursTracker {

    int getCurrentSecs();

    int getTradingDayStartSecs();

    TimingContext getTimingContext();
}
