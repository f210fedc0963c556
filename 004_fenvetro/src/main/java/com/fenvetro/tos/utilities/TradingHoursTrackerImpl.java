/*
 * Tracks the current time and the regular-trading start in seconds. On the first call to either
 * time getter it lazily starts a daemon thread that refreshes both once a second. The getters read
 * volatile fields without locking, while start() is synchronized and rechecks isStarted, so
 * concurrent first calls launch one thread. getTimingContext does not start the thread.
 */
package com.fenvetro.tos.utilities;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.util.Timing;

import java.util.Optional;

public class TradingHoursTrackerImpl implements TradingHoursTracker {
    private static final Logging log = Logging.getLogging(TradingHoursTrackerImpl.class);
    private volatile boolean isStarted;
    private volatile int currentSecs;
    /**
     * Null when the timing context has no REGULAR_TRADING schedule; getTradingDayStartSecs then
     * throws.
     */
    private volatile Integer tradingDayStartSecs; // nullable
    private final TimingContext timingContext;
    private final TimeProvider timeProvider;

    public TradingHoursTrackerImpl(TimingContext timingContext,
                                   TimeProvider timeProvider) {
        this.timingContext = timingContext;
        this.timeProvider = timeProvider;
    }

    @Override
    public int getCurrentSecs() {
        if (!isStarted)
            start();
        return currentSecs;
    }

    @Override
    public int getTradingDayStartSecs() {
        if (!isStarted)
            start();
        if (tradingDayStartSecs == null)
            throw new IllegalStateException("Missing Regular Trading Schedule");

        return tradingDayStartSecs;
    }

    @Override
    public TimingContext getTimingContext() {
        return timingContext;
    }

    /**
     * currentSecs is the provider's time divided by 1000 and truncated, so 1,700,000,123,456
     * becomes 1,700,000,123. The start is the schedule's next start from the server day's start,
     * reduced the same way.
     */
    private void updateTimes() {
        long now = timeProvider.getTime();
        Timing.Day day = TimeDef.SERVER.getByTime(now);
        currentSecs = (int) (now / 1000);
        tradingDayStartSecs = Optional.ofNullable(timingContext.getSchedule(TimingKey.REGULAR_TRADING))
                .map(schedule -> (int) (schedule.getNextStartTime(day.day_start) / 1000))
                .orElse(null);

    }

    private synchronized void start() {
        if (isStarted)
            return;
        // The first refresh runs on the calling thread before isStarted is set, so the getter that
        // triggered start() already sees current values.
        updateTimes();
        Thread tracker = new Thread("TradingHoursTracker") {
            @Override
            public void run() {
                try {
                    do {
                        try {
                            updateTimes();
                        } catch (RuntimeException e) {
                            log.error("Failed to update times", e);
                        }
                        Thread.sleep(1000);
                    } while (!interrupted());
                } catch (InterruptedException e) {
                    // thread has been stopped externally
                } catch (Throwable t) {
                    // An Error ends the thread, and the times then stay frozen.
                    log.error("Fatal error", t);
                }
                // Logged after any exit from the loop, including an interrupt.
                log.error("STOPPED!!!");
            }
        };
        // A daemon thread does not keep the JVM running.
        tracker.setDaemon(true);
        tracker.start();
        // Set only after the thread is running.
        isStarted = true;
    }
}
