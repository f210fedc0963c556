/*
 * Represents a reporting period, either a year or a year plus a quarter, and derives such periods
 * relative to today's date from Timing.CST. HistoryPeriodType calls the two *BeforeCurrent
 * factories, and the formatted strings come from localized patterns.
 */
package com.fenvetro.tos.data.fundamental;

import com.fenvetro.util.Timing;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class HistoricalPeriod {
    private enum Type {
        YEAR,
        QUARTER
    }

    private HistoricalPeriod(int year, int quarter, Type type) {
        this.year = year;
        this.quarter = quarter;
        this.type = type;
    }

    public static HistoricalPeriod year(int year) {
        return new HistoricalPeriod(year, -1, Type.YEAR);
    }

    public static HistoricalPeriod yearFromYearsBeforeCurrent(int yearsAgo) {
        return year(Timing.CST.today().yearNumber() - yearsAgo);
    }

    public static HistoricalPeriod quarter(int year, int quarter) {
        return new HistoricalPeriod(year, quarter, Type.QUARTER);
    }

    private static final String SHORT_QUARTER_FORMAT = getString_u("toscommonscannerfeature.data.fundamental.HistoricalPeriod.ShortQuarterFormat", "Q%s");
    private static final String FULL_QUARTER_FORMAT = getString_u("toscommonscannerfeature.data.fundamental.HistoricalPeriod.FullQuarterFormat", "Q%1$s %2$s");

    private final int year;
    /**
     * Set to -1 for year periods, which is why getQuarter refuses to return it.
     */
    private final int quarter;
    private final Type type;

    public static HistoricalPeriod quarterFromQuartersBeforeCurrent(int quartersAgo) {
        Timing.Day today = Timing.CST.today();
        int currentYear = today.yearNumber();
        int currentQuarter = getQuarterFromDay(today);

        // zero-based running quarter index, so stepping back crosses year boundaries
        int quarterNumber = currentYear * 4 + currentQuarter - 1 - quartersAgo;
        // Example: in quarter 1 of year Y with quartersAgo 1, the index is 4Y+1-1-1 = 4Y-1, which
        // gives year Y-1 and quarter 4.
        return quarter(quarterNumber / 4, (quarterNumber % 4) + 1);
    }

    public static int getCurrentYear() {
        return Timing.CST.today().yearNumber();
    }

    public static int getCurrentQuarter() {
        return getQuarterFromDay(Timing.CST.today());
    }

    /**
     * Counts quarters back from now. For quarter 3 of the previous year while the current quarter
     * is 1, the result is 1*4 + (1-3) = 2.
     */
    public static int getQuarterlyPeriodFromCurrent(int year, int quarter) {
        return getAnnualPeriodFromCurrent(year) * 4 + (getCurrentQuarter() - quarter);
    }

    public static int getAnnualPeriodFromCurrent(int year) {
        return getCurrentYear() - year;
    }

    /**
     * For months 1 to 12, months 1-3 map to quarter 1, 4-6 to 2, 7-9 to 3 and 10-12 to 4.
     */
    public static int getQuarterFromDay(Timing.Day day) {
        return ((day.monthNumber() - 1) / 3) + 1;
    }

    public int getYear() {
        return year;
    }

    public int getQuarter() {
        if (type != Type.QUARTER) {
            throw new UnsupportedOperationException();
        }
        return quarter;
    }

    public String toShortString() {
        return type == Type.QUARTER ? String.format(SHORT_QUARTER_FORMAT, Integer.toString(quarter)) : Integer.toString(year);
    }

    /**
     * Quarters are formatted as quarter then year through FULL_QUARTER_FORMAT, while years print
     * the year alone in both string forms.
     */
    public String toFullString() {
        return type == Type.QUARTER ? String.format(FULL_QUARTER_FORMAT, Integer.toString(quarter), Integer.toString(year)) : Integer.toString(year);
    }
}
