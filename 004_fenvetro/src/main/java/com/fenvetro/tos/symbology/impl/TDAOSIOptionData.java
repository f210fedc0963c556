/*
 * Parses a TDA OSI option symbol (root, underscore, MMDDYY, C or P, strike) into its root, strike,
 * expiration and type, and rebuilds the matching TOS option symbol. Instances come only from
 * parseOptionSymbol, which throws IllegalArgumentException on a non-matching symbol. The static
 * helpers test either format, and convertTosToTda turns a TOS OSI symbol back into the TDA layout
 * by reordering its date to month, day, year.
 */
package com.fenvetro.tos.symbology.impl;

import com.fenvetro.tos.chartdata.CallPut;
import com.fenvetro.tos.chartdata.OptionSymbol;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TDAOSIOptionData {
    /**
     * An optional leading "+" is dropped; the greedy root group runs to the last underscore that
     * still lets the six date digits, type and strike match.
     */
    private static final Pattern TDA_OSI_OPTION_PATTERN = Pattern.compile("^\\+?(.*)_(\\d{2})(\\d{2})(\\d{2})([CP])([0-9.]*)$");
    /**
     * The date groups are year, month, day; a single zero right after the type letter is left out
     * of the strike group.
     */
    private static final Pattern TOS_OSI_OPTION_PATTERN = Pattern.compile("^\\.(.*)(\\d{2})(\\d{2})(\\d{2})([CP])0?([0-9.]*)$");

    private static final int TOS_OPRA_GROUP_INDEX = 1;
    private static final int TOS_YEAR_GROUP_INDEX = 2;
    private static final int TOS_MONTH_GROUP_INDEX = 3;
    private static final int TOS_DAY_GROUP_INDEX = 4;
    private static final int TOS_TYPE_GROUP_INDEX = 5;
    private static final int TOS_STRIKE_GROUP_INDEX = 6;

    private final String opra;
    private final double strike;
    /**
     * Holds the expiration as an eight-digit year-month-day string built in the constructor.
     */
    private final String mmy;
    private final OptionType type;

    public static TDAOSIOptionData parseOptionSymbol(String tdaSymbol) {
        return new TDAOSIOptionData(tdaSymbol);
    }

    public static boolean isOSISymbol(String tdaSymbol) {
        return TDA_OSI_OPTION_PATTERN.matcher(tdaSymbol).matches();
    }

    public static boolean isTosOSISymbol(String tdaSymbol) {
        return TOS_OSI_OPTION_PATTERN.matcher(tdaSymbol).matches();
    }

    private TDAOSIOptionData(String tdaSymbol) {
        Matcher matcher = TDA_OSI_OPTION_PATTERN.matcher(tdaSymbol);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("OSI symbol doesn't match the pattern");
        }
        opra = matcher.group(1);
        // The strike group may be empty, in which case Double.parseDouble throws
        // NumberFormatException.
        strike = Double.parseDouble(matcher.group(6));
        type = OptionType.findByCharCode(matcher.group(5));
        // The TDA groups are month, day and two-digit year, so MMDDYY is reordered to "20" + YY +
        // MM + DD.
        mmy = "20" + matcher.group(4) + matcher.group(2) + matcher.group(3);
    }

    public String getOpra() {
        return opra;
    }

    public double getStrike() {
        return strike;
    }

    public String getMMY() {
        return mmy;
    }

    public OptionType getType() {
        return type;
    }

    /**
     * Returns TOS Option symbol that corresponds to this TDA OSI symbol
     */
    public String getTOSSymbol() {
        // The YYYYMMDD string is parsed as an integer for Instrument.expirationDayByYmd, and any
        // type other than CALL maps to CallPut.PUT.
        return new OptionSymbol(getOpra(),
            Instrument.expirationDayByYmd(Integer.parseInt(getMMY())).day_id,
            getType() == OptionType.CALL ? CallPut.CALL : CallPut.PUT,
            getStrike()
        ).getOptionSymbol();
    }

    public static String convertTosToTda(String tosOSIOption) {
        // The output puts the month and day before the year, the inverse of the date reordering
        // done when parsing a TDA symbol.
        Matcher matcher = TOS_OSI_OPTION_PATTERN.matcher(tosOSIOption);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("OSI symbol '" + tosOSIOption + "' doesn't match TOS OSI pattern");
        }
        // @formatter:off
        return matcher.group(TOS_OPRA_GROUP_INDEX) + '_' + matcher.group(TOS_MONTH_GROUP_INDEX) + matcher.group(TOS_DAY_GROUP_INDEX) + matcher.group(TOS_YEAR_GROUP_INDEX) + matcher.group(TOS_TYPE_GROUP_INDEX) + matcher.group(TOS_STRIKE_GROUP_INDEX);
        // @formatter:on
    }
}
