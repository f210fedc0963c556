/*
 * Converts between the fixed-width Schwab option format and the dotted TOS option format. Every
 * other symbol goes to the TDAEdgeAPISymbolConverter logic this class extends, including
 * underscore TDA options. A Schwab option is a six-character space-padded root, six expiration
 * digits, P or C, and an eight-digit strike whose last three digits are the fraction. toTosSymbol
 * and fromTosSymbol undo each other on the option path, and each uses one strike helper.
 */
package com.fenvetro.tos.symbology.impl;

import com.fenvetro.tos.util.SymbolUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is a converter for Schwab external symbology standard
 */
public class SchwabSymbolConverter extends TDAEdgeAPISymbolConverter {
    /**
     * Group 1 is the root padded with trailing spaces to six characters, group 2 the six
     * expiration digits, group 3 the type, and group 4 the strike as five whole digits then three
     * fraction digits.
     */
    private static final Pattern SCHWAB_OPTION_PATTERN = Pattern.compile("([A-Z ]{6})(\\d{6})([PC])(\\d{8})");
    private static final Pattern TOS_OPTION_STRIKE_PATTERN = Pattern.compile("^([0-9]+)\\.?([0-9]*$)");
    /**
     * The greedy root group backtracks, so the last six digits before C or P are read as year,
     * month and day; the strike group may hold a decimal point.
     */
    private static final Pattern TOS_OSI_OPTION_PATTERN = Pattern.compile("^\\.(.*)(\\d{2})(\\d{2})(\\d{2})([CP])([0-9.]*)$");

    /**
     * Group numbers of TOS_OSI_OPTION_PATTERN; in the TOS form the year comes before the month and
     * day.
     */
    private static final int TOS_OPRA_GROUP_INDEX = 1;
    private static final int TOS_YEAR_GROUP_INDEX = 2;
    private static final int TOS_MONTH_GROUP_INDEX = 3;
    private static final int TOS_DAY_GROUP_INDEX = 4;
    private static final int TOS_TYPE_GROUP_INDEX = 5;
    private static final int TOS_STRIKE_GROUP_INDEX = 6;

    @Override
    public boolean isExternalOptionSymbol(String tdaSymbol) {
        if (tdaSymbol == null)
            return false;

        // symbols with an underscore use the TDA option format, the rest are checked against the Schwab option format
        if (tdaSymbol.contains("_"))
            return super.isExternalOptionSymbol(tdaSymbol);

        // Without an underscore, the symbol must fill the whole fixed-width layout, so a root
        // longer than six characters or a short strike fails.
        return SCHWAB_OPTION_PATTERN.matcher(tdaSymbol).matches();
    }

    @Override
    public String getUnderlyingFromExternalOption(String optionSymbol) {
        if (optionSymbol == null || optionSymbol.contains("_"))
            return super.getUnderlyingFromExternalOption(optionSymbol);

        Matcher matcher = SCHWAB_OPTION_PATTERN.matcher(optionSymbol);
        if (matcher.matches())
            return matcher.group(1).split(" ", 2)[0];
        // A symbol that is not in Schwab format yields its text up to the first space, or all of
        // it if it has none.
        return optionSymbol.split(" ", 2)[0];
    }

    /**
     * @param tdaSymbol external Schwab symbol
     * @return internal TOS option symbol format
     */
    @Override
    public String toTosSymbol(String tdaSymbol, boolean isOption, boolean isFutureOption) {
        Matcher matcher = SCHWAB_OPTION_PATTERN.matcher(tdaSymbol);

        // Only the option flag plus a full pattern match takes this path; everything else,
        // including future options, goes to the parent.
        if (isOption && matcher.matches()) {
            String symbol = matcher.group(1).stripTrailing();
            String expiration = matcher.group(2);
            String putCall = matcher.group(3); // P or C
            String strike = convertStrikeToTos(matcher.group(4));

            // For example, "ABC   " plus six digits, "C" and "00050500" becomes ".ABC", the same
            // six digits, "C" and "50.5".
            return "." + symbol + expiration + putCall + strike;
        }

        return super.toTosSymbol(tdaSymbol, isOption, isFutureOption);
    }

    @Override
    public String fromTosSymbol(String tosSymbol) {
        Matcher matcher = TOS_OSI_OPTION_PATTERN.matcher(tosSymbol);

        // Both SymbolUtil's option test and the TOS pattern must pass; otherwise the parent
        // converts the symbol.
        if (SymbolUtil.isOptionSymbol(tosSymbol) && matcher.matches())
            return convertOptionFromTosToSchwab(matcher);

        return super.fromTosSymbol(tosSymbol);
    }

    private static String convertOptionFromTosToSchwab(Matcher matcher) {
        // @formatter:off
        String symbol      = matcher.group(TOS_OPRA_GROUP_INDEX);
        String expireMonth = matcher.group(TOS_MONTH_GROUP_INDEX);
        String expireDay   = matcher.group(TOS_DAY_GROUP_INDEX);
        String expireYear  = matcher.group(TOS_YEAR_GROUP_INDEX);
        String putCall     = matcher.group(TOS_TYPE_GROUP_INDEX);
        String strike      = matcher.group(TOS_STRIKE_GROUP_INDEX);
        // @formatter:on

        String schwabStrike = convertStrikeFromTos(strike);
        // %-6s pads the root with trailing spaces to six characters to rebuild the Schwab layout,
        // and the date keeps the TOS year, month, day order; a root longer than six characters is
        // written in full.
        return String.format("%-6s%s%s%s%s%s", symbol, expireYear, expireMonth, expireDay, putCall, schwabStrike);
    }

    private static String convertStrikeToTos(String strike) {
        // 00050500 -> 50.5

        String dollars = strike.substring(0, 5);
        String decimal = strike.substring(5);

        // One zero stays before the decimal point, so 00000500 -> 0.5
        while (dollars.length() > 1 && dollars.charAt(0) == '0')
            dollars = dollars.substring(1);

        // Trailing fraction zeros are dropped, so "00150000" gives dollars "150" and an empty
        // fraction, and the result is "150" with no point.
        while (!decimal.isEmpty() && decimal.charAt(decimal.length() - 1) == '0')
            decimal = decimal.substring(0, decimal.length() - 1);

        return decimal.isEmpty() ? dollars : dollars + '.' + decimal;
    }

    protected static String convertStrikeFromTos(String strike) {
        // 50.5 -> 00050500

        Matcher matcher = TOS_OPTION_STRIKE_PATTERN.matcher(strike);

        // Text that is not digits with an optional fraction, such as ".5", is returned unchanged.
        if (!matcher.matches())
            return strike;

        int dollars = Integer.parseInt(matcher.group(1));
        int cents = 0;

        if (!matcher.group(2).isEmpty()) {
            String decimal = matcher.group(2);

            // pad the fraction to three digits, keeping its leading zeros
            if (decimal.length() < 3)
                decimal = (decimal + "000").substring(0, 3);

            cents = Integer.parseInt(decimal);

            return String.format("%05d%03d", dollars, cents);
        }

        // A whole strike such as "150" gives "00150000".
        return String.format("%05d%03d", dollars, 0);
    }
}
