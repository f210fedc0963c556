package com.fenvetro.tos.util.timepattern;

import com.fenvetro.tos.util.timepattern.impl.ValueFinderFactory;
import com.fenvetro.tos.util.timepattern.impl.finders.HolidayFinder;
import com.fenvetro.tos.util.timepattern.impl.finders.IntArrayFinder;
import com.fenvetro.tos.util.timepattern.impl.finders.ValueFinder;
import com.fenvetro.tos.util.timepattern.impl.finders.WildcardFinder;
import com.fenvetro.tos.util.timepattern.impl.parsers.ValueParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A parser for Time Pattern apl configuration. Its usage is to find out if the time specified
 * lies within the schedule specified through apl pattern and return start/end time, if
 * the current time is in schedule. It also allows to get start/end time for the next
 * the specified schedule.
 * <p>
 * For schedule information see {@link #matches(long, TimeZone)} and {@link #nextStartTime(long, TimeZone)}.
 */
public class TimePattern {
    private final ValueFinder[] minuteFinders;
    private final ValueFinder[] hourFinders;
    private final ValueFinder[] dayOfMonthFinders;
    private final ValueFinder[] monthFinders;
    private final ValueFinder[] dayOfWeekFinders;
    private final ValueFinder[] yearFinders;
    private final ValueFinder[] singleDayFinders;
    private final int[] durations;
    /**
     * Counts the sub-patterns parsed so far and is the write index while parsing; any parse
     * failure throws, so after construction it equals the number of '|'-separated tokens.
     */
    private int finderSize = 0;
    private final String pattern;

    /**
     * One mutable Calendar per thread, shared by every TimePattern on that thread; each user sets
     * the zone and time before reading it, so no state carries over between calls.
     */
    private static final ThreadLocal<Calendar> CALENDAR = ThreadLocal.withInitial(Calendar::getInstance);

    /**
     * Construct a new <code>TimePattern</code> instance given the pattern and country.
     *
     * @param pattern the time pattern.
     * @param countryId ID of the country.
     * @throws InvalidPatternException if the pattern is invalid.
     */
    public TimePattern(String pattern, String countryId) throws InvalidPatternException {
        this.pattern = pattern;
        // StringTokenizer drops empty tokens, so "a||b" gives two sub-patterns, and an empty or
        // all-'|' pattern gives none and is rejected below.
        StringTokenizer st1 = new StringTokenizer(pattern, "|");
        int countTokens = st1.countTokens();
        if (countTokens < 1)
            throw new InvalidPatternException("Insufficient no. of patterns. Need at least one pattern.");

        minuteFinders = new ValueFinder[countTokens];
        hourFinders = new ValueFinder[countTokens];
        dayOfMonthFinders = new ValueFinder[countTokens];
        monthFinders = new ValueFinder[countTokens];
        dayOfWeekFinders = new ValueFinder[countTokens];
        yearFinders = new ValueFinder[countTokens];
        singleDayFinders = new ValueFinder[countTokens];
        durations = new int[countTokens];

        while (st1.hasMoreTokens()) {
            int[] excludedWeekDays = null;
            String localPattern = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(localPattern, " \t");

            // Field order is minute, hour, day of month, month, year, day of week, then an
            // optional duration; tokens past the seventh are ignored.
            if (st2.countTokens() < 6)
                throw new InvalidPatternException("invalid pattern \"" + localPattern + "\", Need 6 args.");

            try {
                minuteFinders[finderSize] = ValueFinderFactory.buildValueFinder(st2.nextToken(), ValueParser.MINUTE_VALUE_PARSER);
            } catch (ParseException e) {
                throw new InvalidPatternException("invalid pattern \"" + localPattern + "\". Error parsing minutes field: " + e.getMessage() + ".");
            }

            try {
                hourFinders[finderSize] = ValueFinderFactory.buildValueFinder(st2.nextToken(), ValueParser.HOUR_VALUE_PARSER);
            } catch (ParseException e) {
                throw new InvalidPatternException("invalid pattern \"" + localPattern + "\". Error parsing hours field: " + e.getMessage() + ".");
            }

            try {
                String dayPattern = st2.nextToken();
                // "h" or "t" (any case) in the day-of-month slot switches to a country holiday or
                // trading-day date finder, and day of month becomes a wildcard.
                if ("h".equalsIgnoreCase(dayPattern)) {
                    dayOfMonthFinders[finderSize] = WildcardFinder.WILDCARD_FINDER;
                    singleDayFinders[finderSize] = new HolidayFinder(countryId, HolidayFinder.Mode.HOLIDAYS);
                } else if ("t".equalsIgnoreCase(dayPattern)) {
                    dayOfMonthFinders[finderSize] = WildcardFinder.WILDCARD_FINDER;
                    singleDayFinders[finderSize] = new HolidayFinder(countryId, HolidayFinder.Mode.TRADING_DAYS);
                    // Day-of-week values are Calendar.DAY_OF_WEEK - 1, so 0 is Sunday and 6 is
                    // Saturday; 7 is excluded as well.
                    excludedWeekDays = new int[] {0, 6, 7};
                } else {
                    dayOfMonthFinders[finderSize] = ValueFinderFactory.buildValueFinder(dayPattern, ValueParser.DAY_OF_MONTH_VALUE_PARSER);
                    singleDayFinders[finderSize] = WildcardFinder.WILDCARD_FINDER;
                }
            } catch (ParseException e) {
                throw new InvalidPatternException("invalid pattern \"" + localPattern + "\". Error parsing days of month field: " + e.getMessage() + ".");
            }

            try {
                monthFinders[finderSize] = ValueFinderFactory.buildValueFinder(st2.nextToken(), ValueParser.MONTH_VALUE_PARSER);
            } catch (ParseException e) {
                throw new InvalidPatternException("invalid pattern \"" + localPattern + "\". Error parsing months field: " + e.getMessage() + ".");
            }

            try {
                yearFinders[finderSize] = ValueFinderFactory.buildValueFinder(st2.nextToken(), ValueParser.YEAR_VALUE_PARSER);
            } catch (ParseException e) {
                throw new InvalidPatternException("invalid pattern \"" + localPattern + "\". Error parsing year field: " + e.getMessage() + ".");
            }

            try {
                dayOfWeekFinders[finderSize] = ValueFinderFactory.buildValueFinder(st2.nextToken(), ValueParser.DAY_OF_WEEK_VALUE_PARSER);
                if (excludedWeekDays != null)
                    if (dayOfWeekFinders[finderSize] != WildcardFinder.WILDCARD_FINDER)
                        dayOfWeekFinders[finderSize].exclude(excludedWeekDays);
                    else {
                        // The wildcard is one shared static instance, so exclusions go into a
                        // fresh finder holding every day-of-week value, narrowing only this
                        // sub-pattern.
                        int[] values = ValueParser.DAY_OF_WEEK_VALUE_PARSER.getAllPossibleValues();
                        List<Integer> possibleValues = new ArrayList<Integer>();
                        for (int value : values)
                            possibleValues.add(value);
                        dayOfWeekFinders[finderSize] = new IntArrayFinder(possibleValues);
                        dayOfWeekFinders[finderSize].exclude(excludedWeekDays);
                    }
            } catch (ParseException e) {
                throw new InvalidPatternException("invalid pattern \"" + localPattern + "\". Error parsing day of week field: " + e.getMessage() + ".");
            }

            try {
                // A missing seventh token means a duration of 0.
                String duration = st2.hasMoreTokens() ? st2.nextToken() : "0";
                // Minutes to milliseconds, e.g. 90 becomes 5,400,000.
                durations[finderSize] = ValueParser.DURATION_VALUE_PARSER.parse(duration) * 60000;
            } catch (ParseException e) {
                throw new InvalidPatternException("invalid pattern \"" + localPattern + "\". Error parsing duration field: " + e.getMessage() + ".");
            }
            finderSize++;
        }
    }

    /**
     * Returns the time in milliseconds of the next start time for the given time
     * in milliseconds in the specified timezone.
     *
     * @param time
     *            the time in milliseconds since 1970.
     * @param timeZone
     *            the reference timezone.
     * @return the start time in milliseconds since 1970.
     */
    public long nextStartTime(long time, TimeZone timeZone) {
        return getNextTime(time, timeZone, false, false);
    }

    /**
     * Returns the time in milliseconds of the next end time for the given time
     * in milliseconds in the specified timezone.
     *
     * @param time
     *            the time in milliseconds since 1970.
     * @param timeZone
     *            the reference timezone.
     * @return the end time in milliseconds since 1970.
     */
    public long nextEndTime(long time, TimeZone timeZone) {
        // Starting the search at time minus duration lets a session already in progress yield its
        // own end.
        return getNextTime(time, timeZone, true, true);
    }

    /**
     * Returns the time in milliseconds of the last start time for the given time
     * in milliseconds in the specified timezone.
     *
     * @param time
     *            the time in milliseconds since 1970.
     * @param timeZone
     *            the reference timezone.
     * @return the start time in milliseconds since 1970.
     */
    public long previousStartTime(long time, TimeZone timeZone) {
        return getPreviousTime(time, timeZone, false, false);
    }

    /**
     * Returns <code>true</code> if the specified time and the specified time zone
     * matches the current APL pattern.
     *
     * @param time
     *            the time in milliseconds since 1970.
     * @param timeZone
     *            the reference timezone.
     * @return <code>true</code> if within current time pattern, <code>false</code>
     *         otherwise.
     */
    public boolean matches(long time, TimeZone timeZone) {
        // Floors to the minute, e.g. 10:00:30 becomes 10:00:00; inside a session if that minute is
        // a start and time is within the duration.
        long timeByMins = time / 60000L * 60000L;
        int index;
        if (((index = check(timeByMins, timeZone)) >= 0)
                && time <= timeByMins + durations[index]) {
            return true;
        }
        // Finds starts no earlier than time minus each duration; a start at or before time means a
        // session covering time has begun.
        return getNextTime(time, timeZone, true, false) <= time;
    }


    /**
     * APL search engine forward search
     *
     * @param time
     *            the time that we are searching the next pattern.
     * @param timeZone
     *            the reference timezone.
     * @param useCurrentSession
     *            <code>true<code> only in case of the current session
     * @param endTime
     *            <code>true<code> only in case of the session End time
     *
     * @return the next start/end Time of the pattern.
     */

    private long getNextTime(long time, TimeZone timeZone, boolean useCurrentSession, boolean endTime) {
        // round up to a whole minute
        long timeByMins = time / 60000L * 60000L;
        // Rounds up, e.g. 10:00:30 becomes 10:01:00; an exact minute is kept.
        time = timeByMins == time ? time : timeByMins + 60000L;
        // Only plain start searches may return the rounded time directly; end searches must go on
        // to add a duration, and current-session searches must look back by the duration.
        if (!endTime && !useCurrentSession && check(time, timeZone) >= 0) {
            return time;
        }
        /*
         * loop through each pattern to find next start time of each
         * pattern
         */
        long[] times = new long[finderSize];
        Calendar c = getCalendar(timeZone);
        for (int i = 0; i < finderSize; i++) {
            // within current time pattern
            long finderTime = time;
            if (useCurrentSession) {
                finderTime -= durations[i];
            }
            // The shared calendar is cleared and reset inside getTimeForward, so one instance
            // serves every sub-pattern.
            long tt = getTimeForward(finderTime, c, i);
            // set to Long.MAX_VALUE (infinity) if no matches within last input
            // time
            times[i] = (tt != 0 && tt >= finderTime) ? tt : Long.MAX_VALUE;
            if (endTime && times[i] != Long.MAX_VALUE) {
                times[i] += durations[i];
            }
        }

        return getMinimumTime(times);
    }


    /**
     * APL search engine backward search
     *
     * @param time
     *            the time that we are searching the previous pattern.
     * @param timeZone
     *            the reference timezone.
     * @param useCurrentSession
     *            <code>true<code> only in case of the current session
     * @param endTime
     *            <code>true<code> only in case of the session End time
     *
     * @return the previous start/end Time of the pattern.
     */

    private long getPreviousTime(long time, TimeZone timeZone, boolean useCurrentSession, boolean endTime) {
        // round down to a whole minute
        time = time / 60000L * 60000L;
        if (!endTime && check(time, timeZone) >= 0) {
            return time;
        }
        /*
         * loop through each pattern to find previous start time of each
         * pattern
         */
        long[] times = new long[finderSize];
        Calendar c = getCalendar(timeZone);
        for (int i = 0; i < finderSize; i++) {
            // within current time pattern
            long finderTime = time;
            if (useCurrentSession) {
                finderTime -= durations[i];
            }
            long tt = getTimeBackward(finderTime, c, i);
            // set to 0(in case of the PreviousStartTime) if no matches within last input
            // time
            times[i] = (tt != Long.MAX_VALUE && tt <= finderTime) ? tt : 0;
            if (endTime && times[i] != 0) {
                times[i] += durations[i];
            }
        }

        return getMaximumTime(times);
    }


    private long getTimeForward(long time, Calendar c, int i) {
        long checkLoopTime = 0;
        c.clear();
        c.setTimeInMillis(time);
        // look ahead for at most ~85 years
        while (Double.compare(c.getTimeInMillis() - time, 2.682396E12) <= 0) {
            int foundMinuteValue = minuteFinders[i].findNext(c.get(Calendar.MINUTE));
            if (foundMinuteValue != c.get(Calendar.MINUTE)) {
                setNextFoundValue(c, foundMinuteValue, Calendar.MINUTE);
                continue;
            }
            int foundHourValue = hourFinders[i].findNext(c.get(Calendar.HOUR_OF_DAY));
            if (foundHourValue != c.get(Calendar.HOUR_OF_DAY)) {
                // clear minutes to ensure that we won't skip the desired hour, when moving to a next day
                c.clear(Calendar.MINUTE);
                setNextFoundValue(c, foundHourValue, Calendar.HOUR_OF_DAY);
                continue;
            }
            int foundDayOfMonthValue = dayOfMonthFinders[i].findNext(c.get(Calendar.DAY_OF_MONTH));
            if (foundDayOfMonthValue == c.get(Calendar.DAY_OF_MONTH)) {
                int foundMonthValue = monthFinders[i].findNext(c.get(Calendar.MONTH) + 1);
                if (foundMonthValue == c.get(Calendar.MONTH) + 1) {
                    int foundYearValue = yearFinders[i].findNext(c.get(Calendar.YEAR));
                    if (foundYearValue == c.get(Calendar.YEAR)) {
                        // Date as yyyymmdd, e.g. 15 March 2024 is 20240315, the form the
                        // single-day finders use.
                        int currentDay = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
                                + c.get(Calendar.DAY_OF_MONTH);
                        int foundSingleDayValue = singleDayFinders[i].findNext(currentDay);
                        // Integer.MAX_VALUE means no later date; clear() moves the calendar to the
                        // 1970 epoch date, so the value returned below lies before the search time
                        // and is discarded by the caller.
                        if (foundSingleDayValue == Integer.MAX_VALUE) {
                            // NEVER
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.clear();
                        } else if (foundSingleDayValue == currentDay) {
                            int foundDayOfWeekValue = dayOfWeekFinders[i].findNext(c.get(Calendar.DAY_OF_WEEK) - 1);
                            if (foundDayOfWeekValue == c.get(Calendar.DAY_OF_WEEK) - 1) {
                                // Found it
                                return c.getTimeInMillis();
                            } else if (checkLoopTime != c.getTimeInMillis()) {
                                checkLoopTime = c.getTimeInMillis();
                                c.clear(Calendar.MINUTE);
                                c.set(Calendar.HOUR_OF_DAY, 0);
                                c.add(Calendar.DAY_OF_MONTH, 1);
                                continue;
                            } else {
                                // This is very weird
                                c.set(Calendar.HOUR_OF_DAY, 0);
                                c.clear();
                            }
                        } else {
                            setDayOfYearNext(c, foundSingleDayValue);
                            continue;
                        }
                        return c.getTimeInMillis();
                    } else {
                        // Jumps to 1 January 00:00 of the found year.
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.clear();
                        c.set(Calendar.YEAR, foundYearValue);
                        continue;
                    }
                } else {
                    // Reset to day 1 at midnight before moving the month so a day such as 31
                    // cannot roll past a shorter month.
                    c.clear(Calendar.MINUTE);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.clear(Calendar.DAY_OF_MONTH);

                    // Finders use months 1 to 12, but Calendar.MONTH is 0-based.
                    setNextFoundValue(c, foundMonthValue - 1, Calendar.MONTH);
                    continue;
                }
            } else {
                c.clear(Calendar.MINUTE);
                c.set(Calendar.HOUR_OF_DAY, 0);
                setNextFoundValue(c, foundDayOfMonthValue, Calendar.DAY_OF_MONTH);
                continue;
            }
        }
        // no match found
        return 0;
    }

    private long getTimeBackward(long time, Calendar c, int i) {
        long checkLoopTime = 0;
        c.clear();
        c.setTimeInMillis(time);
        // look back for at most ~85 years
        while (time - c.getTimeInMillis() <= 2680560000000L) {
            int foundMinuteValue = minuteFinders[i].findPrevious(c.get(Calendar.MINUTE));
            if (foundMinuteValue != c.get(Calendar.MINUTE)) {
                setPreviousFoundValue(c, foundMinuteValue, Calendar.MINUTE);
                continue;
            }
            int foundHourValue = hourFinders[i].findPrevious(c.get(Calendar.HOUR_OF_DAY));
            // Start the earlier hour at its last minute; if the calendar settles on a different
            // hour, the day checks run on the adjusted time instead of restarting.
            if (foundHourValue != c.get(Calendar.HOUR_OF_DAY)) {
                c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE));
                setPreviousFoundValue(c, foundHourValue, Calendar.HOUR_OF_DAY);
                if (c.get(Calendar.HOUR_OF_DAY) == foundHourValue) {
                    continue;
                }
            }
            int foundDayOfMonthValue = dayOfMonthFinders[i].findPrevious(c.get(Calendar.DAY_OF_MONTH));
            if (foundDayOfMonthValue == c.get(Calendar.DAY_OF_MONTH)) {
                int foundMonthValue = monthFinders[i].findPrevious(c.get(Calendar.MONTH) + 1);
                if (foundMonthValue == c.get(Calendar.MONTH) + 1) {
                    int foundYearValue = yearFinders[i].findPrevious(c.get(Calendar.YEAR));
                    if (foundYearValue == c.get(Calendar.YEAR)) {
                        int currentDay = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
                                + c.get(Calendar.DAY_OF_MONTH);
                        // 0 means no earlier date, matching Integer.MAX_VALUE in the forward
                        // search.
                        int foundSingleDayValue = singleDayFinders[i].findPrevious(currentDay);
                        if (foundSingleDayValue == 0) {
                            // NEVER
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.clear();
                        } else if (foundSingleDayValue == currentDay) {
                            int foundDayOfWeekValue = dayOfWeekFinders[i].findPrevious(c.get(Calendar.DAY_OF_WEEK) - 1);
                            if (foundDayOfWeekValue == c.get(Calendar.DAY_OF_WEEK) - 1) {
                                // Found it
                                return c.getTimeInMillis();
                            } else if (checkLoopTime != c.getTimeInMillis()) {
                                checkLoopTime = c.getTimeInMillis();
                                c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE));
                                c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY));
                                c.add(Calendar.DAY_OF_MONTH, -1);
                                continue;
                            } else {
                                c.set(Calendar.HOUR_OF_DAY, 0);
                                c.clear();
                            }
                        } else {
                            setDayOfYearPrevious(c, foundSingleDayValue);
                            continue;
                        }
                        return c.getTimeInMillis();
                    } else {
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.clear();
                        c.set(Calendar.YEAR, foundYearValue);
                        // Month is set before the day-of-month maximum is read, so the result is
                        // 31 December 23:59 of the found year.
                        c.set(Calendar.MONTH, c.getActualMaximum(Calendar.MONTH));
                        c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE));
                        c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY));
                        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                        continue;
                    }
                } else {
                    c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE));
                    c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY));
                    setPreviousFoundValue(c, foundMonthValue - 1, Calendar.MONTH);
                    // Read after the month moves, so this is the last day of the new month.
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                    continue;
                }
            } else {
                c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE));
                c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY));
                // Without continue the loop still restarts, after the range check.
                setPreviousFoundValue(c, foundDayOfMonthValue, Calendar.DAY_OF_MONTH);
            }
        }
        // no match found
        return 0;
    }


    /**
     * A smaller value means the field wraps: adding (max - current + 1) carries into the next
     * field and lands on its minimum, e.g. minute 50 seeking 10 adds 10 to reach minute 0 of the
     * next hour, then sets 10. Equal values only set.
     */
    public static void setNextFoundValue(Calendar calendar, int foundValue, int calendarField) {
        if (foundValue < calendar.get(calendarField)) {
            // move overflow to higher fields
            int maximum = calendar.getActualMaximum(calendarField);
            int complement = maximum - calendar.get(calendarField);
            calendar.add(calendarField, complement + 1);
        }
        calendar.set(calendarField, foundValue);
    }

    public static void setPreviousFoundValue(Calendar calendar, int foundValue, int calendarField) {
        if (foundValue > calendar.get(calendarField)) {
            // Steps back whole months until the day exists, e.g. 5 March seeking 31 passes
            // February and ends on 31 January.
            if (calendarField == Calendar.DAY_OF_MONTH) {
                // move to the previous month until the day fits
                do {
                    calendar.add(Calendar.MONTH, -1);
                } while (foundValue > calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                // move overflow to higher fields
                int minimum = calendar.getActualMinimum(calendarField);
                int complement = calendar.get(calendarField) - minimum;
                // Goes back (current - min + 2) units into the previous cycle, e.g. minute 5
                // seeking 50 subtracts 7 to reach minute 58 of the previous hour, then sets 50.
                calendar.add(calendarField, -(complement + 2));
            }
        }
        calendar.set(calendarField, foundValue);
    }

    private static void setDayOfYearNext(Calendar calendar, int foundDayOfYearValue) {
        // Start of day, so the whole target day is scanned.
        calendar.clear(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Splits yyyymmdd, e.g. 20240315 gives 2024, 3 and 15; the month is then made 0-based for
        // Calendar.
        int year = (foundDayOfYearValue / 10000);
        int month = ((foundDayOfYearValue - year * 10000) / 100);
        int dayOfMonth = (foundDayOfYearValue - year * 10000 - month * 100);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    private static void setDayOfYearPrevious(Calendar calendar, int foundDayOfYearValue) {
        // End of day, so a backward scan covers the whole target day.
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        int year = (foundDayOfYearValue / 10000);
        int month = ((foundDayOfYearValue - year * 10000) / 100);
        int dayOfMonth = (foundDayOfYearValue - year * 10000 - month * 100);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }


    private static long getMinimumTime(long... times) {
        // An empty array yields Long.MAX_VALUE.
        long min = Long.MAX_VALUE;
        for (long time : times) {
            if (time < min)
                min = time;
        }
        return min;
    }

    private static long getMaximumTime(long... times) {
        // An empty array yields Long.MIN_VALUE.
        long max = Long.MIN_VALUE;
        for (long time : times) {
            if (time > max)
                max = time;
        }
        return max;
    }

    private static Calendar getCalendar(TimeZone timeZone) {
        Calendar calendar = CALENDAR.get();
        calendar.setTimeZone(timeZone);
        return calendar;
    }

    /**
     * Returns the index of the first sub-pattern whose every field matches, or -1; findNext(x) ==
     * x serves as the membership test.
     */
    private int check(long millis, TimeZone timezone) {
        Calendar calendar = getCalendar(timezone);
        calendar.setTimeInMillis(millis);

        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int year = calendar.get(Calendar.YEAR);
        int currentDate = year * 10000 + month * 100 + dayOfMonth;
        for (int i = 0; i < finderSize; i++) {
            boolean eval = (minuteFinders[i].findNext(minute) == minute)
                    && (hourFinders[i].findNext(hour) == hour)
                    && (dayOfMonthFinders[i].findNext(dayOfMonth) == dayOfMonth)
                    && (monthFinders[i].findNext(month) == month)
                    && (yearFinders[i].findNext(year) == year)
                    && (dayOfWeekFinders[i].findNext(dayOfWeek) == dayOfWeek)
                    && (singleDayFinders[i].findNext(currentDate) == currentDate);
            if (eval) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns the string representation of this instance.
     *
     * @return the string representation of this instance.
     */
    public String toString() {
        return pattern;
    }


    /**
     * Exposes only the first sub-pattern; later ones after '|' are not included.
     */
    Finders getFinders() {
        return new Finders(this);
    }

    /**
     * APL Finder class that is used by the engine
     *
     */
    static class Finders {
        public final ValueFinder minuteFinder, hourFinder, dayOfMonthFinder, singleDayFinder, monthFinder, yearFinder, dayOfWeekFinder;
        public final int duration;

        private Finders(TimePattern timePattern) {
            this.minuteFinder = timePattern.minuteFinders[0];
            this.hourFinder = timePattern.hourFinders[0];
            this.dayOfMonthFinder = timePattern.dayOfMonthFinders[0];
            this.singleDayFinder = timePattern.singleDayFinders[0];
            this.monthFinder = timePattern.monthFinders[0];
            this.yearFinder = timePattern.yearFinders[0];
            this.dayOfWeekFinder = timePattern.dayOfWeekFinders[0];
            this.duration = timePattern.durations[0];
        }
    }
}
