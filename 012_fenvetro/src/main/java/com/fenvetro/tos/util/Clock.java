/*
 * Builds Instance values, each a Timing.Day plus milliseconds since local midnight, in the zone of
 * the wrapped Timing. It creates them from today, from day ids, from yyyymmdd-style ints via
 * getByYmd, from epoch millis or from parsed text. An Instance moves by days, months or
 * milliseconds, or to the nearest day that passes a Predicate, and every move returns a new
 * Instance. Day ids are used as epoch-day numbers, since forMillis, add and moveMonths pass
 * EPOCH_DAY values to getById. Instance is an inner class, so it reads its enclosing Clock's
 * timing and formats.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.qdext.ThreadSafeDateFormat;
import com.fenvetro.util.Timing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.function.Predicate;

public class Clock {

    /**
     * Parses in GMT with the default epoch date, so "01:30:00" yields 5,400,000, usable directly
     * as a time of day whatever the Clock's zone.
     */
    private static final ThreadSafeDateFormat TIME_FORMAT;

    private final ThreadSafeDateFormat dateFormat;

    private final ThreadSafeDateFormat dateTimeFormat;

    public static final Predicate<Timing.Day> TRAIDING = Timing.Day::isTrading;

    public static final Predicate<Timing.Day> NOT_TRAIDING = TRAIDING.negate();

    /**
     * These compare with java.time ISO values, where MONDAY is 1 and SUNDAY is 7, not with the
     * codes of the reccurence DayOfWeek enum.
     */
    public static final Predicate<Timing.Day> MONDAY = day -> day.dayOfWeekNumber() == DayOfWeek.MONDAY.getValue();

    public static final Predicate<Timing.Day> WEDNESDAY = day -> day.dayOfWeekNumber() == DayOfWeek.WEDNESDAY.getValue();

    public static final Predicate<Timing.Day> THURSDAY = day -> day.dayOfWeekNumber() == DayOfWeek.THURSDAY.getValue();

    public static final Predicate<Timing.Day> FRIDAY = day -> day.dayOfWeekNumber() == DayOfWeek.FRIDAY.getValue();

    public static final Predicate<Timing.Day> SUNDAY = day -> day.dayOfWeekNumber() == DayOfWeek.SUNDAY.getValue();

    static {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.setTimeZone(Timing.GMT.getTimeZone());
        TIME_FORMAT = new ThreadSafeDateFormat(simpleDateFormat);
    }

    public static final Clock SERVER = new Clock(TimeDef.SERVER);
    public static final Clock LOCAL = new Clock(Timing.LOCAL);
    public static final Clock CST = new Clock(Timing.CST);
    public static final Clock GMT = new Clock(Timing.GMT);

    private final Timing timing;

    public Clock(Timing timing) {
        this.timing = timing;

        // Both formats are built per Clock in its zone, so a day string is read as midnight in
        // that zone before getByTime maps it to a day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        simpleDateFormat.setTimeZone(timing.getTimeZone());
        dateFormat = new ThreadSafeDateFormat(simpleDateFormat);

        simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        simpleDateFormat.setTimeZone(timing.getTimeZone());
        dateTimeFormat = new ThreadSafeDateFormat(simpleDateFormat);
    }

    /**
     * Delegates to forMillis, which splits epoch millis into a day and a time of day.
     */
    public Instance now() {
        return forMillis(TradingTime.getMillis());
    }

    /**
     * The time of day is 0, which is midnight.
     */
    public Instance today() {
        return new Instance(timing.today());
    }

    public Instance tomorrow() {
        return offset(1);
    }

    public Instance yesterday() {
        return offset(-1);
    }

    public Instance before(int offset) {
        return offset(-offset);
    }

    public Instance after(int offset) {
        return offset(offset);
    }

    /**
     * Counts from timing.today(), not from any Instance: yesterday() is offset(-1) and before(3)
     * is offset(-3).
     */
    public Instance offset(int offset) {
        return new Instance(timing.getById(timing.today().day_id + offset));
    }

    public Instance forDayId(int dayId) {
        return new Instance(timing.getById(dayId));
    }

    public Instance forYmd(int ymd) {
        return new Instance(timing.getByYmd(ymd));
    }

    /**
     * Example in GMT: 90,000,000 ms gives epoch day 1 and milli-of-day 3,600,000, which is 01:00
     * on the second day.
     */
    public Instance forMillis(long milis) {
        ZonedDateTime zoned = ZonedDateTime.ofInstant(Instant.ofEpochMilli(milis), timing.getZoneId());
        return new Instance(timing.getById((int) zoned.getLong(ChronoField.EPOCH_DAY)),
                zoned.get(ChronoField.MILLI_OF_DAY));
    }

    /**
     * A ParseException is rethrown as IllegalArgumentException with the cause attached.
     */
    public int parseDay(String time) {
        try {
            return timing.getByTime(dateFormat.parse(time).getTime()).day_id;
        } catch (ParseException e) {
            throw new IllegalArgumentException("can not parse day", e);
        }
    }

    /**
     * No range check happens here: a lenient "25:00:00" yields 90,000,000, which atTime then
     * rejects.
     */
    public long parseTimeOfDay(String timeOfDay) {
        try {
            return TIME_FORMAT.parse(timeOfDay).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("can not parse time of day", e);
        }
    }

    /**
     * Immutable: every move keeps localClockMillis and builds a new Instance through the
     * constructor, which checks the time of day.
     */
    public class Instance {
        private final Timing.Day day;
        private final long localClockMillis;

        /**
         * The check is skipped because the source Instance already passed it.
         */
        public Instance(Instance copy) {
            this.day = copy.day;
            this.localClockMillis = copy.localClockMillis;
        }

        public Instance(Timing.Day day) {
            this(day, 0);
        }

        public Instance(Timing.Day day, long localClockMillis) {
            this.day = day;
            this.localClockMillis = localClockMillis;

            // Throwing from the constructor means no out-of-range Instance is ever created.
            checkTime(localClockMillis);
        }

        public Instance next() {
            return moveDays(1);
        }

        public Instance previous() {
            return moveDays(-1);
        }

        public Instance moveDays(int offset) {
            return moveToDayId(day.day_id + offset);
        }

        public Instance moveToDayId(int dayId) {
            return new Instance(timing.getById(dayId), localClockMillis);
        }

        public Instance moveToYmd(int ymd) {
            return new Instance(timing.getByYmd(ymd), localClockMillis);
        }

        public Instance moveToDay(String day) {
            return moveToDayId(parseDay(day));
        }

        /**
         * plusMonths clamps the day of month, so the 31st moved by one month lands on the last day
         * of a shorter month; the time of day is kept.
         */
        public Instance moveMonths(int months) {
            ZonedDateTime movedDate = toZonedDateTime().plusMonths(months);
            return moveToDayId((int) movedDate.toLocalDate().toEpochDay());
        }

        public Instance atTime(String timeOfDay) {
            return atTime(parseTimeOfDay(timeOfDay));
        }

        public Instance atTime(long timeOfDay) {
            checkTime(timeOfDay);
            return new Instance(day, timeOfDay);
        }

        /**
         * Works on instants, so across a DST change the wall-clock time shifts. Without a
         * transition, 23:00 (82,800,000) plus 7,200,000 gives 01:00 (3,600,000) on the next day. A
         * negative toAdd moves backward.
         */
        public Instance add(long toAdd) {
            ZonedDateTime current = toZonedDateTime();
            ZonedDateTime added = ZonedDateTime.ofInstant(current.toInstant().plusMillis(toAdd), current.getZone());
            return moveToDayId((int) added.getLong(ChronoField.EPOCH_DAY)).atTime(added.get(ChronoField.MILLI_OF_DAY));
        }

        /**
         * The valid range is 0 inclusive to 86,400,000 exclusive.
         */
        private void checkTime(long timeOfDay) {
            if (timeOfDay < 0) {
                throw new IllegalArgumentException("localClockMillis is negative");
            }
            // 86400000 ms is one day
            if (timeOfDay >= 86400000L) {
                throw new IllegalArgumentException("localClockMillis is bigger than duration of this day");
            }
        }

        public long getMillis() {
            return toZonedDateTime().toInstant().toEpochMilli();
        }

        public Instance nextTradingDay() {
            return nextDay(TRAIDING);
        }

        public Instance ceilingTradingDay() {
            return ceilingDay(TRAIDING);
        }

        public Instance ceilingTradingFriday() {
            return ceilingDay(TRAIDING.and(FRIDAY));
        }

        public Instance nextDay(Predicate<Timing.Day> filter) {
            return find(filter, false, true);
        }

        public Instance ceilingDay(Predicate<Timing.Day> filter) {
            return find(filter, true, true);
        }

        public Instance floorDay(Predicate<Timing.Day> filter) {
            return find(filter, true, false);
        }

        public Instance previousDay(Predicate<Timing.Day> filter) {
            return find(filter, false, false);
        }

        /**
         * includeCurrent decides whether the starting day is tested; forward picks the direction
         * of each one-day step. The filter must match some day in that direction, otherwise the
         * loop never ends; for example, MONDAY.and(SUNDAY) matches nothing.
         */
        private Instance find(Predicate<Timing.Day> filter, boolean includeCurrent, boolean forward) {
            Timing.Day tmpDay;
            tmpDay = includeCurrent ? day : next(day, forward);
            while (!filter.test(tmpDay)) {
                tmpDay = next(tmpDay, forward);
            }

            return new Instance(tmpDay, localClockMillis);
        }

        public Timing.Day day() {
            return day;
        }

        public int dayId() {
            return day.day_id;
        }

        public long dayStart() {
            return day.day_start;
        }

        public ZonedDateTime toZonedDateTime() {
            // now() only supplies a ZonedDateTime in the zone, and both fields are then
            // overwritten. A repeated local time at the end of DST takes the earlier offset. A
            // time that falls in a DST gap is shifted later by java.time.
            return ZonedDateTime.now(timing.getZoneId())
                    .with(ChronoField.EPOCH_DAY, dayId())
                    .with(ChronoField.MILLI_OF_DAY, localClockMillis)
                    .withEarlierOffsetAtOverlap();
        }

        @Override
        public String toString() {
            // Formatted as dd.MM.yyyy HH:mm:ss in this Clock's zone.
            return dateTimeFormat.format(new Date(getMillis()));
        }

        /**
         * Steps exactly one day id, letting timing.getById resolve the neighbouring day.
         */
        private Timing.Day next(Timing.Day from, boolean forward) {
            return timing.getById(forward ? from.day_id + 1 : from.day_id - 1);
        }
    }
}
