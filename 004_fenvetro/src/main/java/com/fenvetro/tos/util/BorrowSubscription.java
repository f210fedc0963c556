/*
 * Builds and splits meta-symbols made of a one-char prefix, a clearing firm's enum name, a ':' and
 * a plain symbol, so one string carries a category, a firm and an instrument. createSymbol joins
 * the parts, and getPrefix, getFirm and getSymbol read them back.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.enums.ClearingFirm;

public class BorrowSubscription {

    public static final char DELIMITER = ':';
    public static final char BORROW_PREFIX = 'B';
    public static final char FIRM_OVERRIDES = 'O';
    public static final char FIRM_SPECIAL_RULES = 'R';
    public static final char MARGINABLE_PREFIX = 'M';
    public static final char FREE_ETF_PREFIX = 'F';

    private BorrowSubscription() {
    }

    /**
     * The char and the firm name are joined by string concatenation. Prefix 'M' with symbol "XYZ"
     * gives "M", then the firm name, then ":XYZ".
     */
    public static String createSymbol(char prefix, ClearingFirm clearingFirm, String symbol) {
        return prefix + clearingFirm.name() + DELIMITER + symbol;
    }

    /**
     * Returns char 0 for null or empty input, and none of the prefix constants is 0.
     */
    public static char getPrefix(String metaSymbol) {
        if (metaSymbol == null || metaSymbol.isEmpty()) {
            return 0;
        }
        return metaSymbol.charAt(0);
    }

    public static ClearingFirm getFirm(String metaSymbol) {
        if (metaSymbol == null) {
            return null;
        }
        // A missing delimiter or one at index 0 gives null. Otherwise the firm name is read from
        // index 1 up to the first ':'.
        int endIndex = metaSymbol.indexOf(DELIMITER);
        if (endIndex == -1 || endIndex == 0) {
            return null;
        }
        return ClearingFirm.findByName(metaSymbol.substring(1, endIndex));
    }

    public static String getSymbol(String metaSymbol) {
        // Without a ':' indexOf gives -1, so the whole string comes back.
        return metaSymbol.substring(metaSymbol.indexOf(DELIMITER) + 1);
    }
}
