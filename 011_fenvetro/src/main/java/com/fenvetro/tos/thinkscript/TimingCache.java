package com.fenvetro.tos.thinkscript;

import com.fenvetro.util.Timing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Days of a calendar ({@link Timing}) kept once they have been worked out, since scripts ask for
 * the day of every bar. Thread-safe.
 */
public class TimingCache {
    private static final long HOUR = 60 * 60 * 1000L;

    private final Timing timing;
    /**
     * Days by the hour they hold (time / HOUR); clocks change on whole hours, so an hour never
     * spans two days.
     */
    private final Map<Long, Timing.Day> byHour = new ConcurrentHashMap<>();
    private final Map<Integer, Timing.Day> byYmd = new ConcurrentHashMap<>();

    /**
     * A cache of the server's calendar.
     */
    public TimingCache() {
        this(Timing.CST);
    }

    public TimingCache(Timing timing) {
        this.timing = timing;
    }

    /**
     * Works out every day from the time to now in advance.
     */
    public void initialize(long fromTime) {
        long now = System.currentTimeMillis();
        for (long time = fromTime; time <= now; time += 24 * HOUR)
            getByTime(time);
    }

    public Timing.Day getByTime(long time) {
        return byHour.computeIfAbsent(Math.floorDiv(time, HOUR), hour -> {
            Timing.Day day = timing.getByTime(time);
            byYmd.putIfAbsent(day.year_month_day_number, day);
            return day;
        });
    }

    /**
     * Returns the day given as a number yyyymmdd.
     */
    public Timing.Day getByYmd(int yearMonthDay) {
        return byYmd.computeIfAbsent(yearMonthDay, timing::getByYmd);
    }
}
