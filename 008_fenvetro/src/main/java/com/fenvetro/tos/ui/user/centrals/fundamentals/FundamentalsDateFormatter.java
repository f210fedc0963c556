/*
 * Converts compact numeric date strings into display text and picks the patterns by length: 4
 * digits for a year, 6 for year and month, 8 for a full date. formatDate inserts the result into a
 * format pattern. It turns null, empty or unparsable input into the N/A placeholder and logs parse
 * failures, while convertDate throws instead.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;

public class FundamentalsDateFormatter {
    @NonNls
    private static final Logging log = Logging.getLogging(FundamentalsDateFormatter.class);

    @NonNls
    private static final String DATE_WITHOUT_LABEL_FORMAT = "%s";
    private static final SimpleDateFormat SRC_DATE_FORMAT_FULL = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat SRC_DATE_FORMAT_MONTH = new SimpleDateFormat("yyyyMM");
    private static final SimpleDateFormat SRC_DATE_FORMAT_YEAR = new SimpleDateFormat("yyyy");
    private static final SimpleDateFormat DST_DATE_FORMAT_FULL = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * The month name is fixed to US English so it does not follow the default locale; for example
     * "202403" becomes "Mar 2024".
     */
    private static final SimpleDateFormat DST_DATE_FORMAT_MONTH = new SimpleDateFormat("MMM yyyy", Locale.US);
    private static final SimpleDateFormat DST_DATE_FORMAT_YEAR = new SimpleDateFormat("yyyy");

    private FundamentalsDateFormatter() {

    }

    public static String formatDate(String dateStr) {
        return formatDate(DATE_WITHOUT_LABEL_FORMAT, dateStr);
    }

    public static String formatDate(String label, String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) {
            return Numeric.N_A;
        }
        try {
            // The label must hold one %s. For example, formatDate("Ex: %s", "20240315") gives "Ex:
            // 03/15/2024".
            return String.format(label, convertDate(dateStr));
        } catch (ParseException e) {
            log.warn("\"" + label + "\" date has wrong format: " + dateStr, e);
            return Numeric.N_A;
        }
    }

    public static String convertDate(String dateStr) throws ParseException {
        // Only the length picks the pattern. Any other length, such as 7, throws a ParseException
        // at offset 0, which formatDate turns into N/A.
        switch (dateStr.length()) {
            case 4:
                return DST_DATE_FORMAT_YEAR.format(SRC_DATE_FORMAT_YEAR.parse(dateStr));
            case 6:
                return DST_DATE_FORMAT_MONTH.format(SRC_DATE_FORMAT_MONTH.parse(dateStr));
            case 8:
                return DST_DATE_FORMAT_FULL.format(SRC_DATE_FORMAT_FULL.parse(dateStr));
            default:
                throw new ParseException("Unexpected string length: " + dateStr.length(), 0);
        }
    }
}
