package com.fenvetro.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The exchange holidays of a country, as day codes yyyymmdd (e.g. 20251225). The US calendar
 * follows the rules of the US stock exchanges, from 2000 to 2100; other countries have no
 * holidays here.
 */
public class BusinessSchedule {
    private static final int FIRST_YEAR = 2000;
    private static final int LAST_YEAR = 2100;
    private static final Map<String, BusinessSchedule> SCHEDULES = new ConcurrentHashMap<>();

    private final List<Long> holidays;

    private BusinessSchedule(List<Long> holidays) {
        this.holidays = Collections.unmodifiableList(holidays);
    }

    public static BusinessSchedule getInstance(String country) {
        return SCHEDULES.computeIfAbsent(country, c -> new BusinessSchedule("US".equals(c) ? usHolidays() : new ArrayList<>()));
    }

    /**
     * The holidays in ascending order.
     */
    public Collection<Long> getHolidays() {
        return holidays;
    }

    /**
     * How the exchanges work on a day.
     */
    public enum OperatingMode {
        BUSINESS,
        /** A business day on which the exchanges close early. */
        SHORT_BUSINESS,
        HOLIDAY,
        WEEKEND;

        public boolean isBusiness() {
            return this == BUSINESS;
        }

        public boolean isShortBusiness() {
            return this == SHORT_BUSINESS;
        }
    }

    /**
     * Tells how the exchanges work on the day. Exchanges that close for Independence Day,
     * Thanksgiving and Christmas close early on July 3, on the Friday after Thanksgiving and on
     * December 24, when these are business days.
     *
     * @param dayCode   the day as yyyymmdd
     * @param dayOfWeek the day of the week, 1 for Monday to 7 for Sunday
     */
    public OperatingMode getOperatingMode(int dayCode, int dayOfWeek) {
        if (dayOfWeek >= 6)
            return OperatingMode.WEEKEND;
        if (isHoliday(dayCode))
            return OperatingMode.HOLIDAY;
        int yearStart = dayCode / 10000 * 10000;
        boolean shortDay = dayCode % 10000 == 703 && isHoliday(yearStart + 704) ||
            dayCode % 10000 == 1224 && isHoliday(yearStart + 1225) ||
            dayOfWeek == 5 && dayCode % 10000 / 100 == 11 && isHoliday(dayCode - 1);
        return shortDay ? OperatingMode.SHORT_BUSINESS : OperatingMode.BUSINESS;
    }

    private boolean isHoliday(int dayCode) {
        return Collections.binarySearch(holidays, (long) dayCode) >= 0;
    }

    private static List<Long> usHolidays() {
        List<Long> days = new ArrayList<>();
        for (int year = FIRST_YEAR; year <= LAST_YEAR; year++) {
            LocalDate newYear = LocalDate.of(year, 1, 1);
            // A New Year's Day on Saturday is not made up on the Friday before.
            if (newYear.getDayOfWeek() != DayOfWeek.SATURDAY)
                add(days, observed(newYear));
            add(days, nth(year, Month.JANUARY, 3, DayOfWeek.MONDAY));
            add(days, nth(year, Month.FEBRUARY, 3, DayOfWeek.MONDAY));
            add(days, easter(year).minusDays(2));
            add(days, LocalDate.of(year, 5, 31).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
            if (year >= 2022)
                add(days, observed(LocalDate.of(year, 6, 19)));
            add(days, observed(LocalDate.of(year, 7, 4)));
            add(days, nth(year, Month.SEPTEMBER, 1, DayOfWeek.MONDAY));
            add(days, nth(year, Month.NOVEMBER, 4, DayOfWeek.THURSDAY));
            add(days, observed(LocalDate.of(year, 12, 25)));
        }
        Collections.sort(days);
        return days;
    }

    private static void add(List<Long> days, LocalDate day) {
        days.add((long) (day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth()));
    }

    /**
     * A holiday on Saturday is kept on the Friday before, one on Sunday on the Monday after.
     */
    private static LocalDate observed(LocalDate day) {
        switch (day.getDayOfWeek()) {
        case SATURDAY:
            return day.minusDays(1);
        case SUNDAY:
            return day.plusDays(1);
        default:
            return day;
        }
    }

    private static LocalDate nth(int year, Month month, int n, DayOfWeek dayOfWeek) {
        return LocalDate.of(year, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(n, dayOfWeek));
    }

    /**
     * Easter Sunday of the Gregorian calendar.
     */
    private static LocalDate easter(int year) {
        int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4;
        int g = (8 * b + 13) / 25, h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 19 * l) / 433;
        int month = (h + l - 7 * m + 90) / 25;
        return LocalDate.of(year, month, (h + l - 7 * m + 33 * month + 19) % 32);
    }
}
