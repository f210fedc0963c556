/*
 * Rewrites dot-prefixed option symbols, in which root, expiration, call/put and strike may be
 * separated by spaces, into a compact root + six-digit date + C or P + strike form. convert scans
 * the symbol backwards from its end: first the call/put letters and the strike (in either order),
 * then a numeric or slashed date, then an optional month or quarter word, leaving the rest as the
 * root. formatDate, formatCP and formatStrike then normalise each piece. If any piece fails to
 * normalise or a RuntimeException occurs, the symbol is returned as far as it had been processed.
 * The date helpers resolve relative expirations against a supplied day using Timing.LOCAL.
 */
package com.fenvetro.tos.util;

import com.fenvetro.util.Timing;

import java.text.NumberFormat;
import java.util.Locale;

public class OptionSymbolUtil {
    private static final char DOT = '.';
    private static final char SLASH = '/';

    private static final String[] MONTHS =
        {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    private OptionSymbolUtil() {
    }

    /**
     * Converts TOS symbol to DXFeed option string format.
     *
     * @param symbol TOS symbol string
     * @return DXFeed symbol string
     */
    public static String convert(String symbol) {
        // Resolves relative expirations such as "w", "Q1" or a bare month against the current
        // local day.
        return convert(Timing.LOCAL.today(), symbol);
    }

    public static String convert(Timing.Day today, String symbol) {
        try {
            if (symbol == null)
                return null;
            symbol = symbol.trim();
            // Only symbols with a leading dot that is not followed by a slash are parsed;
            // everything else is returned trimmed.
            if (!symbol.startsWith(".") || symbol.startsWith("./"))
                return symbol;

            // remove namespace, but keep any spaces in between
            int space_index = symbol.indexOf(' ');
            // Only the first space-delimited token goes through dropNamespace, so the spaces that
            // separate later fields survive for the backward scan.
            symbol = space_index == -1 ? BasicSymbolUtil.dropNamespace(symbol) :
                BasicSymbolUtil.dropNamespace(symbol.substring(0, space_index)) + symbol.substring(space_index);

            // Parse from the end
            int pos = symbol.length() - 1;

            // Parse Call/Put and Strike Price
            StringBuilder cp = new StringBuilder();
            StringBuilder strike = new StringBuilder();
            // A trailing letter means call/put comes last with the strike before it, as in "150
            // C"; otherwise the strike comes last, as in "C 150" or "C150".
            if (Character.isLetter(symbol.charAt(pos))) {
                while (pos >= 0 && Character.isLetter(symbol.charAt(pos))) {
                    cp.append(symbol.charAt(pos--));
                }
                cp.reverse();
                for (; pos >= 0 && Character.isWhitespace(symbol.charAt(pos)); pos--);
                while (pos >= 0 && (Character.isDigit(symbol.charAt(pos)) || symbol.charAt(pos) == DOT)) {
                    strike.append(symbol.charAt(pos--));
                }
                strike.reverse();
            } else {
                while (pos >= 0 && (Character.isDigit(symbol.charAt(pos)) || symbol.charAt(pos) == DOT)) {
                    strike.append(symbol.charAt(pos--));
                }
                strike.reverse();
                for (; pos >= 0 && Character.isWhitespace(symbol.charAt(pos)); pos--);
                while (pos >= 0 && Character.isLetter(symbol.charAt(pos))) {
                    cp.append(symbol.charAt(pos--));
                }
                cp.reverse();
            }
            for (; pos >= 0 && Character.isWhitespace(symbol.charAt(pos)); pos--);

            // Parse Date
            StringBuilder date_number = new StringBuilder();
            // Digits and slashes before the strike form the date number, for example "10" from
            // "Jan 10", "100116" or "01/16/10".
            while (pos >= 0 && (Character.isDigit(symbol.charAt(pos)) || symbol.charAt(pos) == SLASH)) {
                date_number.append(symbol.charAt(pos--));
            }
            date_number.reverse();
            for (; pos >= 0 && Character.isWhitespace(symbol.charAt(pos)); pos--);
            StringBuilder date_word = new StringBuilder();
            // Numbers longer than four characters are treated as complete dates, so no month or
            // quarter word is read before them.
            if (date_number.length() <= 4) {
                // One digit directly before the letters is kept so that "Q4 13" yields the word
                // "Q4" and the number "13".
                if (pos >= 0 && Character.isDigit(symbol.charAt(pos))) {
                    date_word.append(symbol.charAt(pos--));
                }
                while (pos >= 0 && Character.isLetter(symbol.charAt(pos))) {
                    date_word.append(symbol.charAt(pos--));
                }
                date_word.reverse();
                for (; pos >= 0 && Character.isWhitespace(symbol.charAt(pos)); pos--);
            }

            // Parse Root
            String root_with_dot = symbol.substring(0, pos + 1);

            // Parse and validate all components
            String formatted_date = formatDate(today, date_word.toString(), date_number.toString());
            String formatted_call_put = formatCP(cp.toString());
            String formatted_strike = formatStrike(strike.toString());
            if (formatted_date == null || formatted_call_put == null || formatted_strike == null)
                return symbol;

            // Assemble final symbol
            return root_with_dot + formatted_date + formatted_call_put + formatted_strike;
        } catch (RuntimeException e) {
            // Covers NumberFormatException from an empty or malformed strike, and parse failures
            // on the year; symbol may already be trimmed and stripped of its namespace here.
            return symbol;
        }
    }

    /**
     * Returns ordinal number of the expiration week's Friday within the expiration month.
     *
     * @param expiration expiration timestamp
     * @return ordinal number of the expiration Friday within its month
     */
    public static long getExpirationFridayNumber(long expiration) {
        // Both weeks are taken in GMT, and the week holding the month's third day counts as week
        // 1; an expiration two weeks later yields 3.
        Timing.Day expirationDay = Timing.GMT.getByTime(expiration);
        long expirationWeekStart = expirationDay.week_start;
        // two days after the month start
        long firstFridayWeekStart = Timing.GMT.getByTime(expirationDay.month_start + 172800000L).week_start;
        // one week in milliseconds
        return (expirationWeekStart - firstFridayWeekStart) / 604800000L + 1;
    }

    /**
     * Returns a six-digit YYMMDD string, or null when the date words are not recognised.
     */
    private static String formatDate(Timing.Day today, String date_word, String date_number) {
        if (date_word.length() == 0) {
            // handle YYMMDD dates directly
            if (date_number.length() == 6)
                return date_number;
            // handle MM/DD/YY format; a single slash is rejected
            int pos1 = date_number.indexOf(SLASH);
            int pos2 = date_number.lastIndexOf(SLASH);
            // Also rejects numbers with no slash at all (both indexes are -1), so digit-only dates
            // other than six digits fail.
            if (pos1 == pos2)
                return null;
            String month = date_number.substring(0, pos1);
            String day = date_number.substring(pos1 + 1, pos2);
            String year = date_number.substring(pos2 + 1);
            year = formatYear(year);
            // Example "01/16/10" gives year "10", month "01" and day "16", for "100116".
            return year + month + day;
        }
        if ("w".equalsIgnoreCase(date_word)) {
            Timing.Day day = nextFriday(today);
            // The Friday found falls in the third week of its month, so the expiration moves one
            // week later; a Friday on the 16th gives (16 - 1) / 7 + 1 = 3, which moves it to the
            // 23rd.
            if (weekNumber(day) == 3)
                day = Timing.LOCAL.getById(day.day_id + 7);
            return format(day);
        }
        if ("q".equalsIgnoreCase(date_word)) {
            // A code written without a space, such as "Q4", arrives as the word "Q" and the number
            // "4", so the two are joined back together.
            date_word += date_number;
            date_number = "";
        }
        String month_day = null;
        if ("q1".equalsIgnoreCase(date_word))
            month_day = "0331";
        else if ("q2".equalsIgnoreCase(date_word))
            month_day = "0630";
        else if ("q3".equalsIgnoreCase(date_word))
            month_day = "0930";
        else if ("q4".equalsIgnoreCase(date_word))
            month_day = "1231";
        if (month_day != null) {
            if (date_number.length() == 0) {
                String today_month_day = Integer.toString(today.year_month_day_number % 10000);
                while (today_month_day.length() < 4)
                    today_month_day = "0" + today_month_day;
                int year = today.yearNumber();
                // If today is past the quarter end, next year's quarter is used; today 20100415
                // with Q1 compares "0415" > "0331" and gives "110331".
                if (today_month_day.compareTo(month_day) > 0)
                    year++;
                year = year % 100;
                return String.format("%d%d%s", year / 10, year % 10, month_day);
            } else
                return formatYear(date_number) + month_day;
        }
        int month_id = 0;
        for (String month : MONTHS) {
            month_id++;
            if (date_word.equalsIgnoreCase(month)) {
                if (date_number.length() == 0) {
                    int year = today.yearNumber();
                    Timing.Day day = thirdSaturday(year, month_id);
                    // A bare month whose third Saturday has already passed this year rolls over to
                    // next year.
                    if (today.day_id > day.day_id) {
                        year++;
                        day = thirdSaturday(year, month_id);
                    }
                    return format(day);
                } else {
                    int year = Integer.parseInt(date_number);
                    // Two-digit years below 70 map to 20xx and 70–99 map to 19xx; four-digit years
                    // pass through unchanged.
                    if (year < 70)
                        year += 2000;
                    else if (year < 100)
                        year += 1900;
                    Timing.Day day = thirdSaturday(year, month_id);
                    return format(day);
                }
            }
        }
        return null;
    }

    /**
     * Keeps the last two digits and left-pads with zeros: "2010" becomes "10" and "5" becomes
     * "05".
     */
    private static String formatYear(String year) {
        if (year.length() > 2)
            year = year.substring(year.length() - 2);
        while (year.length() < 2)
            year = "0" + year;
        return year;
    }

    private static String format(Timing.Day day) {
        // Takes the last six digits of the yyyymmdd number, so 20100116 becomes "100116".
        String date = Integer.toString(day.year_month_day_number);
        return date.substring(date.length() - 6);
    }

    private static int weekNumber(Timing.Day day) {
        // Counts Friday-anchored weeks, taking dayOfWeekNumber 5 as Friday; for a Friday the
        // result is (dayNumber - 1) / 7 + 1.
        return (day.dayNumber() - day.dayOfWeekNumber() + 5 - 1) / 7 + 1;
    }

    private static Timing.Day nextFriday(Timing.Day today) {
        // Friday itself counts as the next Friday; days numbered 6 and above move to the following
        // week's Friday.
        if (today.dayOfWeekNumber() <= 5)
            return Timing.LOCAL.getById(today.day_id + 5 - today.dayOfWeekNumber());
        else
            return Timing.LOCAL.getById(today.day_id + 5 - today.dayOfWeekNumber() + 7);
    }

    private static Timing.Day thirdSaturday(int year, int month) {
        Timing.Day day = Timing.LOCAL.getByYmd(year * 10000 + month * 100 + 1);
        // When the 1st is numbered 1–5, its week's Saturday plus 14 days is returned; a Friday 1st
        // gives the 16th.
        if (day.dayOfWeekNumber() <= 5)
            return Timing.LOCAL.getById(day.day_id + 6 - day.dayOfWeekNumber() + 14);
        else
            return Timing.LOCAL.getById(day.day_id + 6 - day.dayOfWeekNumber() + 14 + 7);
    }

    private static String formatCP(String cp) {
        // Comparison is case-insensitive; any other text returns null and makes convert return the
        // symbol unparsed.
        cp = cp.toLowerCase();
        if ("c".equals(cp) || "call".equals(cp)) {
            return "C";
        }
        if ("p".equals(cp) || "put".equals(cp)) {
            return "P";
        }
        return null;
    }

    private static String formatStrike(String strike_text) {
        double strike = Double.parseDouble(strike_text);
        // The US locale fixes the decimal separator to a dot whatever the default locale is;
        // trailing zeros are dropped, so "150.00" becomes "150".
        NumberFormat strike_format = NumberFormat.getNumberInstance(Locale.US);
        strike_format.setGroupingUsed(false);
        // Set minimum integer digits to 1 so that values like 0.5 are formatted with a leading zero
        strike_format.setMinimumIntegerDigits(1);
        return strike_format.format(strike);
    }
}
