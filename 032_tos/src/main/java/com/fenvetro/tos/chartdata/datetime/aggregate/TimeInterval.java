package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

/**
 * The time a bar of a time-based period covers, in the Central time calendar of
 * {@link CalendarCST}. Intraday bars are counted from midnight plus an offset (the start of a
 * session, say); bars of days and longer start at midnight, weeks on Monday, months on the first.
 * Periods not measured in time (ticks, volume, price) have no duration and no edges.
 */
public final class TimeInterval {
    private final CandlePeriod period;
    private final long offsetMillis;

    TimeInterval(CandlePeriod period, long offsetMillis) {
        this.period = period;
        this.offsetMillis = offsetMillis;
    }

    /**
     * The nominal length of a bar in milliseconds; 0 for periods not measured in time.
     */
    public long getDurationMillis() {
        return period.getPeriodIntervalMillis();
    }

    /**
     * Returns the end of the bar that holds the time, that is the start of the next bar; the time
     * itself for periods not measured in time.
     */
    public long rightEdge(long time) {
        long duration = getDurationMillis();
        if (duration == 0)
            return time;
        ZoneId zone = CalendarCST.getInstance().getTimeZone().toZoneId();
        ZonedDateTime dateTime = Instant.ofEpochMilli(time).atZone(zone);
        LocalDate date = dateTime.toLocalDate();
        int count = Math.max(1, (int) period.getValue());
        CandleType type = period.getType();
        switch (type) {
            case DAY:
                return date.plusDays(count).atStartOfDay(zone).toInstant().toEpochMilli();
            case WEEK: {
                LocalDate monday = date.minusDays(date.getDayOfWeek().getValue() - 1);
                return monday.plusWeeks(count).atStartOfDay(zone).toInstant().toEpochMilli();
            }
            case MONTH:
            case OPTEXP:
                return date.withDayOfMonth(1).plusMonths(count).atStartOfDay(zone).toInstant().toEpochMilli();
            case YEAR:
                return date.withDayOfYear(1).plusYears(count).atStartOfDay(zone).toInstant().toEpochMilli();
            default: {
                long start = date.atStartOfDay(zone).toInstant().toEpochMilli() + offsetMillis;
                if (time < start)
                    start -= ChronoUnit.DAYS.getDuration().toMillis();
                return start + ((time - start) / duration + 1) * duration;
            }
        }
    }

    @Override
    public String toString() {
        return period + (offsetMillis == 0 ? "" : "+" + offsetMillis + "ms");
    }
}
