/*
 * Static helpers turn dividend, earnings, split and conference-call records into table cell
 * values. A null record gives a placeholder instead of a value: FormattedValue.NA_DOUBLE for
 * numbers, FormattedValue.NA_DATE for dates and Numeric.N_A for text. getComparable wraps these
 * cell values for sorting. SplitRatioValue lets split ratios sort by their numeric size while
 * showing as text.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.export.DateStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.util.text.Numeric;

public class CorporateActionColumnValues {
    private CorporateActionColumnValues() {}

    // ==================== Dividend ====================

    public static Object getAmount(DividendData dividend) {
        return dividend != null ? FormattedValue.getDouble(dividend.getAmount(), DoubleFormat.MONEY6) : FormattedValue.NA_DOUBLE;
    }

    public static Object getAnnouncedDate(DividendData dividend) {
        return dividend != null ? FormattedValue.getDate(dividend.getAnnouncedDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getExDividendDate(DividendData dividend) {
        return dividend != null ? FormattedValue.getDate(dividend.getExDividendDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getRecordDate(DividendData dividend) {
        return dividend != null ? FormattedValue.getDate(dividend.getRecordDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getPayableDate(DividendData dividend) {
        return dividend != null ? FormattedValue.getDate(dividend.getPayableDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    // ==================== Earnings ====================

    public static String getQuarter(EarningsData earnings) {
        if (earnings == null)
            return Numeric.N_A;
        // A record with no estimated quarter also shows N_A, the same as a missing record.
        EarningsData.Quarter quarter = earnings.getEstimatedQuarter();
        return quarter != null ?
            quarter.getName() :
            Numeric.N_A;
    }

    /**
     * The arguments are positional (%1$s is the phone number, %2$s the passcode), so a localized
     * pattern may reorder them.
     */
    private static final String PASSCODE_PATTERN = LocalizerHook.getString_u("userbase.columns.CorporateActionColumnValues.PasscodePattern",
        "%1$s passcode: %2$s");

    /**
     * Shown as link text when a record has a URL; the URL itself is never returned by these
     * helpers.
     */
    public static final String URL_VALUE = LocalizerHook.getString_u("userbase.columns.CorporateActionColumnValues.UrlValue", "click here");
    /**
     * Not localized, and different from N_A: "--" means the record exists but has no URL, while
     * N_A means there is no record at all.
     */
    private static final String NO_URL_VALUE = "--";

    public static Object getEstimatedDate(EarningsData earnings) {
        return earnings != null ? FormattedValue.getDate(earnings.getEstimatedDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getActualDate(EarningsData earnings) {
        return earnings != null ? FormattedValue.getDate(earnings.getActualDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getEstimatedTime(EarningsData earnings) {
        if (earnings == null)
            return Numeric.N_A;
        EarningsData.AnnouncementTime time = earnings.getEstimatedTime();
        return time != null ? time.getName() : Numeric.N_A;
    }

    public static Object getActualTime(EarningsData earnings) {
        // Reads the same actual-date timestamp as getActualDate, formatted with a time style, so
        // it shows the time of day. The estimated time instead comes from a named
        // announcement-time value.
        return earnings != null ? FormattedValue.getDate(earnings.getActualDate(), DateStyle.TIME_MEDIUM_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getEstimatedEPS(EarningsData earnings) {
        return earnings != null ? FormattedValue.getDouble(earnings.getEstimatedEps(), DoubleFormat.DOUBLE3) : FormattedValue.NA_DOUBLE;
    }

    public static Object getActualEPS(EarningsData earnings) {
        return earnings != null ? FormattedValue.getDouble(earnings.getActualEps(), DoubleFormat.DOUBLE3) : FormattedValue.NA_DOUBLE;
    }

    public static Object getStatus(EarningsData earnings) {
        if (earnings == null)
            return Numeric.N_A;
        EarningsData.Etype etype = earnings.getEstimatedEtype();
        return etype != null ? etype.getName() : Numeric.N_A;
    }

    public static Object getPressRelease(EarningsData earnings) {
        if (earnings == null)
            return Numeric.N_A;
        return earnings.getActualUrl() != null ? URL_VALUE : NO_URL_VALUE;
    }

    // ==================== Split ====================

    public static Object getRatio(SplitData split) {
        // Returns an object rather than a string, so getComparable sorts ratios by numeric size
        // and not as text.
        return split != null ? new SplitRatioValue(split) : Numeric.N_A;
    }

    public static Object getDate(SplitData split) {
        return split != null ? FormattedValue.getDate(split.getSplitDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getPayableDate(SplitData split) {
        return split != null ? FormattedValue.getDate(split.getRecordDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getAnnouncedDate(SplitData split) {
        return split != null ? FormattedValue.getDate(split.getAnnouncedDate(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    // ==================== ConferenceCall ====================

    public static Object getDate(ConferenceCallData conferenceCall) {
        // Date and time come from the same getTime() timestamp; getTime below formats only its
        // time-of-day part.
        return conferenceCall != null ? FormattedValue.getDate(conferenceCall.getTime(), DateStyle.DATE_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getTime(ConferenceCallData conferenceCall) {
        return conferenceCall != null ? FormattedValue.getDate(conferenceCall.getTime(), DateStyle.TIME_SHORT_CORPORATE) : FormattedValue.NA_DATE;
    }

    public static Object getListenOnline(ConferenceCallData conferenceCall) {
        if (conferenceCall == null)
            return Numeric.N_A;
        return conferenceCall.getConfCallWebsite() != null ? URL_VALUE : NO_URL_VALUE;
    }

    public static Object getListenByPhone(ConferenceCallData conferenceCall) {
        if (conferenceCall == null)
            return Numeric.N_A;
        String number = conferenceCall.getNumber();
        // Without a phone number the cell shows N_A, even if a passcode exists.
        if (number == null)
            return Numeric.N_A;
        String passCode = conferenceCall.getPassCode();
        // With a number N but no passcode P, the cell shows N alone. With both, it shows "N
        // passcode: P" under the default pattern.
        if (passCode == null)
            return number;
        return String.format(PASSCODE_PATTERN, number, passCode);
    }

    // ==================== Comparable value ====================

    public static ComparableValue getComparable(ComparableValue value, Object o) {
        // Strings are upper-cased (default locale) before comparison, so text columns sort
        // case-insensitively.
        if (o instanceof String)
            o = ((String)o).toUpperCase();
        // Anything that is not Comparable, including null (instanceof is false for null), is
        // marked NA through value.setNA().
        if (o instanceof Comparable) {
            return value.set((Comparable)o);
        } else {
            return value.setNA();
        }
    }

    // ==================== "Split Ratio" implementation ====================

    private static class SplitRatioValue implements Comparable<SplitRatioValue> {
        private final double numerator;
        private final double denominator;

        public SplitRatioValue(SplitData splitData) {
            numerator = splitData.getNumerator();
            denominator = splitData.getDenominator();
        }

        @Override
        public int compareTo(SplitRatioValue rv) {
            // Compares the numeric quotient, so 2:1 (2.0) sorts above 3:2 (1.5). Double.compare
            // gives a total order even for the infinity or NaN quotients that a zero denominator
            // produces.
            return Double.compare(numerator / denominator, rv.numerator / rv.denominator);
        }

        @Override
        public String toString() {
            // A ratio over exactly 100 with a numerator strictly between 50 and 150 is shown as a
            // percent change. For example, 110/100 gives 110/100-1 = 0.10, formatted with
            // PERCENT_INTEGER. Any other ratio is shown as "numerator:denominator", such as 2:1.
            return denominator == 100 && Math.abs(numerator - 100) < 50 ?
                DoubleFormat.PERCENT_INTEGER.format(numerator / 100 - 1) :
                DoubleFormat.INTEGER_PLAIN.format(numerator) + ":" + DoubleFormat.INTEGER_PLAIN.format(denominator);
        }
    }
}
