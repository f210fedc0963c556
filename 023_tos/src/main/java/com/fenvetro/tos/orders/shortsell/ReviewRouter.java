/*
 * Answers time-of-day questions about the trading schedules held by a TimingContext, picking
 * extended or regular market hours from an order's time-to-live. Each check compares a schedule's
 * next start or end time against a given time or the server day start.
 */
package com.fenvetro.tos.orders.shortsell;

import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

public class ReviewRouter {
  private final TimingContext timingContext;

  public ReviewRouter(TimingContext timingContext) {
    this.timingContext = timingContext;
  }

  /**
   *  Returns true if at {@code time} market is closed and it is morning hours.
   */
  public boolean isNonTradingMorningHours(OrderTTL ttl, long time) {
    Schedule schedule = selectSchedule(ttl);
    long nextTradingSessionTime = schedule.getNextStartTime(time);
    Timing.Day nextTradingSessionDay = TimeDef.SERVER.getByTime(nextTradingSessionTime);
    // If the next session starts on a server day that began before time, that session is still
    // later today, so time falls before today's open.
    return nextTradingSessionDay.day_start < time;
  }

  /**
   * Returns true if at {@code time} market is closed and it is evening hours.
   */
  public boolean isEveningNonTradingHours(OrderTTL ttl, long time) {
    Schedule schedule = selectSchedule(ttl);
    long dayStart = TimeDef.SERVER.getByTime(time).day_start;
    long todaySessionEndTime = schedule.getNextEndTime(dayStart);
    long todaySessionStartTime = schedule.getNextStartTime(dayStart);
    // Asking from the day start finds today's session; requiring its start before its end confirms
    // that session begins today, so time lies past today's close.
    return todaySessionEndTime < time && todaySessionStartTime < todaySessionEndTime;
  }

  public boolean isEveningExtendedHours(long time) {
    Schedule marketSchedule = timingContext.getSchedule(TimingKey.MARKET_HOURS);
    Schedule extendedSchedule = timingContext.getSchedule(TimingKey.EXTENDED_TRADING_HOURS);
    // A next regular close later than the next extended close means today's regular session has
    // ended while extended trading continues.
    return marketSchedule.getNextEndTime(time) > extendedSchedule.getNextEndTime(time);
  }

  public boolean isMorningExtendedHours(long time) {
    Schedule marketSchedule = timingContext.getSchedule(TimingKey.MARKET_HOURS);
    Schedule extendedSchedule = timingContext.getSchedule(TimingKey.EXTENDED_TRADING_HOURS);
    // A next extended open later than the next regular open means the extended morning session is
    // already running before the regular open.
    return extendedSchedule.getNextStartTime(time) > marketSchedule.getNextStartTime(time);
  }

  public Schedule selectSchedule(OrderTTL ttl) {
    TimingKey timing = ttl.isExtendedHours() ? TimingKey.EXTENDED_TRADING_HOURS : TimingKey.MARKET_HOURS;
    return timingContext.getSchedule(timing);
  }
}
