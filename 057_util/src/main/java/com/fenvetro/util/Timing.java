package com.fenvetro.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendar arithmetic in one time zone. The shared instances cover the zones the client works in:
 * the exchange's Central time, Eastern time, GMT and the zone of this machine.
 */
public class Timing {
    public static final Timing CST = new Timing(TimeZone.getTimeZone("America/Chicago"));
    public static final Timing EST = new Timing(TimeZone.getTimeZone("America/New_York"));
    public static final Timing GMT = new Timing(TimeZone.getTimeZone("GMT"));
    public static final Timing LOCAL = new Timing(TimeZone.getDefault());

    private final TimeZone timeZone;

    public Timing(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public ZoneId getZoneId() {
        return timeZone.toZoneId();
    }

    /**
     * Returns a new calendar of this time zone, set to now.
     */
    public Calendar getCalendar() {
        return Calendar.getInstance(timeZone);
    }

    /**
     * Returns the day with the given id, the number of days since 1970-01-01.
     */
    public Day getById(int dayId) {
        return new Day(LocalDate.ofEpochDay(dayId), timeZone.toZoneId());
    }

    /**
     * Returns the day of this zone that holds the given instant (milliseconds since the epoch).
     */
    public Day getByTime(long time) {
        return new Day(Instant.ofEpochMilli(time).atZone(timeZone.toZoneId()).toLocalDate(), timeZone.toZoneId());
    }

    /**
     * Returns the day given as a number yyyymmdd, for example 20150120.
     */
    public Day getByYmd(int yearMonthDay) {
        return new Day(LocalDate.of(yearMonthDay / 10000, yearMonthDay / 100 % 100, yearMonthDay % 100), timeZone.toZoneId());
    }

    /**
     * Returns noon GMT of the day with the given id, in milliseconds since the epoch: a time that
     * falls on that calendar day in every zone within twelve hours of GMT.
     */
    public static long getGMTNoon(int dayId) {
        return dayId * 86400000L + 43200000L;
    }

    /**
     * Returns the current day of this zone.
     */
    public Day today() {
        return getByTime(System.currentTimeMillis());
    }

    /**
     * One calendar day of a zone. Times are milliseconds since the epoch; {@code day_end} is the
     * day's last millisecond (the one before the next day starts), and weeks start on Monday.
     */
    public static final class Day {
        public final int day_id;
        public final int year_month_day_number;
        public final long day_start;
        public final long day_end;
        public final long week_start;
        public final long month_start;
        public final long year_start;
        /** The week's last millisecond, as {@code day_end} is the day's. */
        public final long week_end;
        /** The month's last millisecond. */
        public final long month_end;

        private final LocalDate date;

        Day(LocalDate date, ZoneId zone) {
            this.date = date;
            this.day_id = (int) date.toEpochDay();
            this.year_month_day_number = date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
            this.day_start = date.atStartOfDay(zone).toInstant().toEpochMilli();
            this.day_end = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
            this.week_start = date.minusDays(date.getDayOfWeek().getValue() - 1).atStartOfDay(zone).toInstant().toEpochMilli();
            this.month_start = date.withDayOfMonth(1).atStartOfDay(zone).toInstant().toEpochMilli();
            this.year_start = date.withDayOfYear(1).atStartOfDay(zone).toInstant().toEpochMilli();
            this.week_end = date.plusDays(8 - date.getDayOfWeek().getValue()).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
            this.month_end = date.withDayOfMonth(1).plusMonths(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
        }

        /**
         * Day of the week, 1 for Monday to 7 for Sunday.
         */
        public int dayOfWeekNumber() {
            return date.getDayOfWeek().getValue();
        }

        /**
         * Day of the month, 1 to 31.
         */
        public int dayNumber() {
            return date.getDayOfMonth();
        }

        /**
         * Month of the year, 1 to 12.
         */
        public int monthNumber() {
            return date.getMonthValue();
        }

        public int yearNumber() {
            return date.getYear();
        }

        /**
         * Noon GMT of this day, as {@link Timing#getGMTNoon(int)}.
         */
        public long getGMTNoon() {
            return Timing.getGMTNoon(day_id);
        }

        /**
         * Monday to Friday are trading days.
         */
        public boolean isTrading() {
            return dayOfWeekNumber() <= 5;
        }

        /**
         * Saturday and Sunday.
         */
        public boolean isWeekend() {
            return dayOfWeekNumber() >= 6;
        }

        /**
         * A weekday on which the US exchanges are closed, per {@link BusinessSchedule}.
         */
        public boolean isHoliday() {
            return BusinessSchedule.getInstance("US").getOperatingMode(year_month_day_number, dayOfWeekNumber())
                == BusinessSchedule.OperatingMode.HOLIDAY;
        }

        /**
         * Days are equal when they are the same date starting at the same instant, that is the
         * same date of zones with the same offset.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Day && ((Day) o).day_id == day_id && ((Day) o).day_start == day_start;
        }

        @Override
        public int hashCode() {
            return day_id;
        }

        @Override
        public String toString() {
            return Integer.toString(year_month_day_number);
        }
    }
}
