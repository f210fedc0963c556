package com.fenvetro.tos.util;

/**
 * Future symbol utils, includes futures spread symbol functionality
 */
public class FutureSymbolUtil {

    /**
     * Current character used for marking spread symbol regions (spread symbols have '=' prefix) and as spread delimiter
     * (e.g. =/CLZ5-/CLF6).
     */
    public static final char SPREAD_SYMBOL_PREFIX = '=';
    public static final char SPREAD_SYMBOL_DELIMITER = '-';

    private FutureSymbolUtil() {}

    /**
     * Return true if symbol starts with / and is more than one character
     */
    static boolean isFuturesSymbol(String symbol, int startIndex, int endIndex) {
        // Only the range from startIndex up to endIndex is checked. "/C" passes, while "/" alone
        // and "C/" fail.
        final int subStrLength = endIndex - startIndex;
        return symbol != null && subStrLength > 1 && symbol.charAt(startIndex) == BasicSymbolUtil.NUMBER_SEPARATOR;
    }

    /**
     * Returns true if symbol is marked as spread symbol.
     * It's not differentiate spread symbols of different types -  e.g. futures spread, option spread, etc.
     * @param symbol symbol to check
     * @return true if symbol has spread symbol prefix and delimiter, otherwise false
     */
    public static boolean isSpreadSymbol(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            return false;
        }
        // The shortest form is "=A-B", and a '-' straight after '=' is rejected.
        if (symbol.length() < 4 || symbol.charAt(0) != SPREAD_SYMBOL_PREFIX || symbol.charAt(1) == SPREAD_SYMBOL_DELIMITER) {
            return false;
        }
        boolean foundSpreadDelimiter = false;
        // After the prefix, a further '=' is rejected and exactly one '-' is required. "=A-B"
        // passes, while "=A-B-C" and "=A=B" fail.
        for (int i = 1; i < symbol.length(); i++) {
            char c = symbol.charAt(i);
            if (c == SPREAD_SYMBOL_PREFIX)
                return false;
            if (c == SPREAD_SYMBOL_DELIMITER) {
                if (foundSpreadDelimiter)
                    return false;
                foundSpreadDelimiter = true;
            }
        }
        return foundSpreadDelimiter;
    }

    /**
     * Return true if this composite symbol is valid futures spread symbol
     * @param spread symbol to check
     * @return true if symbol composite of two futures, else return false
     */
    public static boolean isFutureSpreadSymbol(String spread) {
        // ensure this is a spread symbol
        if (!isSpreadSymbol(spread)) {
            return false;
        }

        // The single '-' splits the legs, and each leg must be a futures symbol. "=/CLZ5-/CLF6"
        // passes, while "=IBM-/CLZ5" and "=/C-" fail.
        final int index = spread.indexOf(SPREAD_SYMBOL_DELIMITER);

        // note: index == 0 wouldn't really happen here but it is part of this check for rigor
        return index > 0 &&
                isFuturesSymbol(spread, 1, index) &&
                isFuturesSymbol(spread, index + 1, spread.length());
    }
}
