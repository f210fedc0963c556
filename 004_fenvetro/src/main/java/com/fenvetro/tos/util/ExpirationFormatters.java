/*
 * Turns expiration times into short labels: "d MMM yy", "yyMMdd", a listed month "MMM yy" and a
 * listed month with a week number. It also parses "MMM[w] yy" and day/month/year strings back into
 * times. Calendar fields come from TimeDef.SERVER days. Month labels come from ExpirationMonth,
 * resolved through this instance's LocaleProvider, so formatting and parsing use the same text.
 * Parsed values are GMT midnights passed through Instrument.getNormalizedExpiration, and 0 stands
 * for "no date" both as input and as failed output.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localization.LocaleProvider;
import com.fenvetro.tos.localization.LocaleProviderSingleton;
import com.fenvetro.util.Timing;

import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class ExpirationFormatters {

    /**
     * DEFAULT hands a null LocaleProvider straight to LocalizableString.getLocalized. LOCALIZED
     * uses the shared provider.
     */
    public static final ExpirationFormatters DEFAULT = new ExpirationFormatters(null);
    public static final ExpirationFormatters LOCALIZED = new ExpirationFormatters(LocaleProviderSingleton.getLocaleProvider());

    /**
     * Creates {@link ExpirationFormatters} with static locale.
     */
    public static ExpirationFormatters ofLocale(@NotNull Locale locale) {
        return new ExpirationFormatters(() -> locale);
    }

    /**
     * Used to print the last two digits of a year. For 2024, (y / 10) % 10 = 2 and y % 10 = 4,
     * giving "24".
     */
    private static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private final LocaleProvider localeProvider;

    protected ExpirationFormatters(LocaleProvider localeProvider) {
        this.localeProvider = localeProvider;
    }

    private String formatExpirationMonth(ExpirationMonth expirationMonth) {
        return formatExpirationMonth(expirationMonth, false);
    }

    /**
     * Keeps the first char and lowercases the rest, so "JAN" becomes "Jan".
     */
    private String formatExpirationMonth(ExpirationMonth expirationMonth, boolean inLowercase) {
        String monthString = expirationMonth.getGuiName().getLocalized(localeProvider);
        if (inLowercase) {
            monthString = monthString.substring(0, 1) + monthString.substring(1).toLowerCase();
        }
        return monthString;
    }

    public String formatExpiration(long time) {
        return formatExpiration(time, false);
    }

    /**
     * m is zero-based to index MONTHS_OF_YEAR. For server day 5 of March in a year ending in 24,
     * this gives "5 MAR 24", or "5 Mar 24" with inLowercase. The day is not padded.
     */
    public String formatExpiration(long time, boolean inLowercase) {
        if (time == 0) {
            return "N/A";
        }
            // Uses TimeDef.SERVER, like the YYMMDD and listed-month formats, so the same instant
            // shows the same day in all of them.
            Timing.Day day = TimeDef.SERVER.getByTime(time);
            int y = day.yearNumber();
            int m = day.monthNumber() - 1;
        return day.dayNumber() + " " + formatExpirationMonth(ExpirationMonth.MONTHS_OF_YEAR[m], inLowercase) + " " +
                    DIGITS[(y / 10) % 10] + DIGITS[y % 10];
    }

    /**
     * The month and day are padded to two digits, so day 5 of March in a year ending in 24 gives
     * "240305".
     */
    public String formatExpirationYYMMDD(long time) {
        if (time == 0) {
            return "N/A";
        }
        Timing.Day day = TimeDef.SERVER.getByTime(time);
        int y = day.yearNumber();
        return DIGITS[(y / 10) % 10] + DIGITS[y % 10]
                + StringUtils.leftPad(Integer.toString(day.monthNumber()), 2, "0")
                + StringUtils.leftPad(Integer.toString(day.dayNumber()), 2, "0");
    }

    /**
     * A future gets its listed month, and an option on a future gets the listed month with a week.
     * Anything else gets the full expiration date.
     */
    public String formatExpirationOrListedMonth(long time, boolean underlyingIsFuture, boolean isOption) {
        if (underlyingIsFuture) {
            if (isOption) {
                return formatListedMonthWithWeek(time);
            } else {
                return formatListedMonth(time);
            }
        } else {
            return formatExpiration(time);
        }
    }

    /**
     * Formats expiration date for option or listed month for future.
     * @return formatted string or a short message like N/A
     */
    public String formatExpirationOrListedMonth(Instrument instrument) {
        // For futures the last trading time is formatted. For everything else the real expiration
        // is used.
        boolean underlyingIsFuture = instrument.getUnderlyingInstrument().isFuture();
        boolean isOption = instrument.isOption();
        long time = underlyingIsFuture ? instrument.getLastTradingTime() : instrument.getRealExpiration();
        return formatExpirationOrListedMonth(time, underlyingIsFuture, isOption);
    }

    /**
     * Formats expiration date in "dd MMM yy" format.
     * @param value a date
     * @return formatted string or a short message like "N/A"
     */
    public String formatExpiration(Date value) {
        return value == null ? "N/A" : formatExpiration(value.getTime());
    }

    /**
     * Week 3 is left out, which leaves two spaces ("MAR  24"). Any other week is quoted, as in
     * "MAR '1' 24".
     */
    public String formatListedMonthWithWeek(long time) {
        long week = OptionSymbolUtil.getExpirationFridayNumber(time);
        Timing.Day day = TimeDef.SERVER.getByTime(time);
        int y = day.yearNumber();
        int m = day.monthNumber() - 1;
        return formatExpirationMonth(ExpirationMonth.MONTHS_OF_YEAR[m]) + " " +
                (week == 3 ? "" : "'" + week + "'") + " " +
                DIGITS[(y / 10) % 10] + DIGITS[y % 10];
    }

    /**
     * Converts parameters to normalized expiration time (GMT).
     *
     * @param day   "01".."31"
     * @param month "JAN".."DEC"
     * @param year  "00".."99"
     * @return 0 if unable to convert
     */
    public long getExpirationByDayMonthYear(String day, String month, String year) {
        try {
            int dayNumber = Integer.parseInt(day);
            // This only checks the range. Days that don't exist in the month, such as 31 with FEB,
            // make ZonedDateTime.of throw DateTimeException, which returns 0 below.
            if (dayNumber < 1 || dayNumber > 31) {
                return 0;
            }
            // The month must exactly equal this instance's localized upper-case label, so "Jan"
            // does not match "JAN".
            final ExpirationMonth expMonth = Arrays.stream(ExpirationMonth.MONTHS_OF_YEAR)
                    .filter(em -> month.equals(formatExpirationMonth(em)))
                    .findFirst()
                    .orElse(null);
            if (expMonth == null) {
                return 0;
            }
            int monthNumber = expMonth.getMonthNumber();
            // The two-digit year maps to 2000..2099.
            int yearNumber = Integer.parseInt(year);
            if (yearNumber < 0 || yearNumber > 99) {
                return 0;
            }

            ZonedDateTime expirationDateTime = ZonedDateTime.of(
                    yearNumber + 2000,
                    monthNumber,
                    dayNumber,
                    0,
                    0,
                    0,
                    0,
                    ZoneId.of("GMT")
            );
            return Instrument.getNormalizedExpiration(expirationDateTime.toInstant().toEpochMilli());
        } catch (NumberFormatException | DateTimeException ignored) {
            return 0;
        }
    }

    /**
     * Converts string to normalized expiration time.
     *
     * @param text string of type "MMM[w] yy". Where 'MMM' - month 'JAN'...'DEC',
     *             'w' - optional week of the expiration month, one digit 1..5 (3 if absent), 'yy' - year.
     * @return 0 if unable to convert
     */
    public long parseExpiration(String text) {
        // A three-letter month, a space and two digits make 6 chars, the shortest valid input.
        if (text == null || text.length() < 6) {
            return 0;
        }

        String text0 = text;
        // Takes the first month in calendar order whose localized label starts the text.
        final ExpirationMonth expMonth = Arrays.stream(ExpirationMonth.MONTHS_OF_YEAR)
                .filter(em -> text0.startsWith(formatExpirationMonth(em)))
                .findFirst()
                .orElse(null);
        if (expMonth == null) {
            return 0;
        }
        text = text.substring(formatExpirationMonth(expMonth).length());
        if (text.length() < 3) {
            return 0;
        }
        int week = 3;
        // A digit from 1 to 5 right after the month is taken as the week. Any other char stays in
        // place, and the space check below then rejects it unless it is the space.
        if (text.charAt(0) >= '1' && text.charAt(0) <= '5') {
            week = text.charAt(0) - '0';
            text = text.substring(1);
        }
        if (text.length() < 3 || text.charAt(0) != ' ') {
            return 0;
        }
        if (!(text.charAt(1) >= '0' && text.charAt(1) <= '9'
                && text.charAt(2) >= '0' && text.charAt(2) <= '9')) {
            return 0;
        }
        // "MAR1 24" yields month MAR, week 1 and year 2024.
        int year = 2000 + (text.charAt(1) - '0') * 10 + text.charAt(2) - '0';

        // Day 3 is chosen because the Monday-to-Sunday week containing the 3rd always holds the
        // month's first Friday. If the 3rd is a Sunday, FRIDAY moves back to the 1st. Week 3 then
        // lands on the 15th, and the extra day gives Saturday the 16th.
        ZonedDateTime expirationDateTime = ZonedDateTime.of(
                year,
                expMonth.getMonthNumber(),
                3,
                0,
                0,
                0,
                0,
                ZoneId.of("GMT")
        );
        expirationDateTime = expirationDateTime.with(DayOfWeek.FRIDAY);
        expirationDateTime = expirationDateTime.plusWeeks(week - 1);
        expirationDateTime = expirationDateTime.plusDays(1);
        return Instrument.getNormalizedExpiration(expirationDateTime.toInstant().toEpochMilli());
    }

    public String formatListedMonth(long value) {
        return formatListedMonth(value, false);
    }

    /**
     * Formats listed month for futures in "MMM yy" format.
     * @param value a date
     * @return formatted string or a short message like "N/A"
     */
    public String formatListedMonth(Date value) {
        // A null Date gives "N/A", and a 0 time gives "N/A" in the long overload.
        return value == null ? "N/A" : formatListedMonth(value.getTime(), false);
    }

    public String formatListedMonth(long value, boolean inLowercase) {
        if (value == 0) {
            return "N/A";
        }
        Timing.Day day = TimeDef.SERVER.getByTime(value);
        int y = day.yearNumber();
        int m = day.monthNumber() - 1;
        // For day 5 of March in a year ending in 24, this prints "MAR 24".
        return formatExpirationMonth(ExpirationMonth.MONTHS_OF_YEAR[m], inLowercase) + " " +
                DIGITS[(y / 10) % 10] + DIGITS[y % 10];
    }

}
