package com.fenvetro.tos.ui.user.forex.rollover;

/**
 * Enum of columns codes, supported by {@link  OvernightRateEntityColumn} classes.
 */
public enum SupportedColumns {
    /**
     * Constant names become column name strings and getAsString output, so renaming one changes
     * both.
     */
    SYMBOL,
    QUANTITY,
    CONV_RATE,
    LONG_CLOSE_PRICE,
    LONG_OPEN_PRICE,
    LONG_PL,
    CONVERTED_LONG_PL,
    SHORT_CLOSE_PRICE,
    SHORT_OPEN_PRICE,
    SHORT_PL,
    CONVERTED_SHORT_PL;

    private static final String COLUMN_SEPARATOR = ",";

    /**
     * Returns list of enum objects in a string representation, which are comma separated.
     * @param narrayColumns array of SupportedColumns objects
     * @return String object as a list of column codes
     */
    public static String getAsString(SupportedColumns... narrayColumns) {
        StringBuilder columnsAsString = new StringBuilder();
        // No arguments yield an empty string, and a null array throws. For example, (SYMBOL,
        // LONG_PL) gives "SYMBOL,LONG_PL".
        if (narrayColumns.length == 0) return columnsAsString.toString();
        for (int i = 0; i < narrayColumns.length - 1; i++) {
            columnsAsString.append(narrayColumns[i] + COLUMN_SEPARATOR);
        }
        columnsAsString.append(narrayColumns[narrayColumns.length - 1]);
        return columnsAsString.toString();
    }
}
