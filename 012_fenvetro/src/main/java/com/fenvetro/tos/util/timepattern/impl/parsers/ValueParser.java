package com.fenvetro.tos.util.timepattern.impl.parsers;

import com.fenvetro.tos.util.TradingTime;

import java.text.ParseException;
import java.util.Calendar;

/**
 * A class that parses strings into int values, like minutes, hours, days, months, years, etc...
 */
public abstract class ValueParser {

    /**
     * The default value for maximum year that could be parsed, counted from the current year.
     */
    public static final byte MAX_YEARS_INTO_FUTURE = 85;

    /**
     * Returns the current year. For internal use only.
     *
     * @return The current year.
     */
    private static int getNowYear() {
        // Runs once, when YEAR_VALUE_PARSER is initialized, so the upper year bound stays at
        // load-time year plus 85 while running.
        Calendar c = Calendar.getInstance();
        // Uses the TradingTime clock rather than the system clock. The year follows the default
        // time zone.
        c.setTimeInMillis(TradingTime.getMillis());
        return c.get(Calendar.YEAR);
    }

    /**
     * The value parser for years.
     */
    public static final ValueParser YEAR_VALUE_PARSER =
            new SimpleValueParser(2009,
                    getNowYear() + MAX_YEARS_INTO_FUTURE);

    /**
     * The value parser for duration field.
     */
    public static final ValueParser DURATION_VALUE_PARSER = new SimpleValueParser(0, 24 * 3600);

    /**
     * The value parser for minutes.
     */
    public static final ValueParser MINUTE_VALUE_PARSER = new SimpleValueParser(0, 59);

    /**
     * The value parser for hours.
     */
    public static final ValueParser HOUR_VALUE_PARSER = new SimpleValueParser(0, 23);

    /**
     * The value parser for days of month.
     */
    public static final ValueParser DAY_OF_MONTH_VALUE_PARSER = new SimpleValueParser(1, 31);

    /**
     * The value parser for months.
     */
    public static final ValueParser MONTH_VALUE_PARSER = new MonthValueParser();

    /**
     * The value parser for days of week.
     */
    public static final ValueParser DAY_OF_WEEK_VALUE_PARSER = new DayOfWeekValueParser();

    /**
     * Parses the string and returns value.
     *
     * @param s A string to parse.
     * @return A value parsed from the string.
     * @throws ParseException in case of error.
     */
    public abstract int parse(String s) throws ParseException;

    /**
     * Returns the values that can be parsed.
     *
     * @return possible values.
     */
    public abstract int[] getAllPossibleValues();
}
