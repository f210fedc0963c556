/*
 * Parses symbols such as .AAPL180406C102.5 with a regex. The constructor only creates the matcher,
 * matches() runs it, and the getters read its groups. matches() must therefore be called and
 * return true before any getter, or Matcher throws IllegalStateException.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.util.Timing;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OsiSymbolParser {
    /**
     * The greedy \w+ backs off to leave six digits, so .AAPL180406C102.5 yields AAPL, 18, 04, 06,
     * C and 102.5. The strike group may hold several dots, in which case getStrike throws
     * NumberFormatException.
     */
    private static final Pattern OSI_SYMBOL_PATTERN = Pattern.compile("^\\.(\\w+)(\\d{2})(\\d{2})(\\d{2})([CP])([0-9.]+)$");

    private final Matcher matcher;
    private static final int YEAR_OFFSET = 2000;
    private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    public OsiSymbolParser(String symbol) {
        matcher = OSI_SYMBOL_PATTERN.matcher(symbol);
    }

    public boolean matches() {
        return matcher.matches();
    }

    public String getUnderlyingSymbol() {
        return matcher.group(1);
    }

    public double getStrike() throws NumberFormatException {
        return Double.valueOf(matcher.group(6));
    }

    public OptionType getType() {
        return matcher.group(5).equals("P") ? OptionType.PUT : OptionType.CALL;
    }

    /**
     * Returns the expiration date day_id corresponding to this option symbol.
     *
     * @return the expiration date day_id.
     */
    public int getExpirationDayId() {
        int year = Integer.parseInt(matcher.group(2)) + YEAR_OFFSET;
        int month = Integer.parseInt(matcher.group(3)) - 1;
        int day = Integer.parseInt(matcher.group(4));
        // Year 18 becomes 2018, and month 04 becomes Calendar index 3. The noon UTC time falls on
        // the same calendar day in CST, so the CST day lookup returns that date.
        calendar.set(year, month, day, 12, 0, 0);
        return Timing.CST.getByTime(calendar.getTimeInMillis()).day_id;
    }
}
