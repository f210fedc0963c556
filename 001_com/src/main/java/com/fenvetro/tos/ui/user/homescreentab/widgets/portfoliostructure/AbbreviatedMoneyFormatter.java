/*
 * Shortens a dollar amount for display. NaN gives Numeric.N_A, and negatives are shown as the
 * positive form in parentheses. The value is rounded to three significant digits; below 1,000 it
 * prints as whole dollars. Otherwise it is divided by the largest of thousand, million or billion
 * not above it and printed with up to two decimals plus K, M or B.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

public class AbbreviatedMoneyFormatter {

    private static final MathContext MATH_CONTEXT = new MathContext(3);
    private static final DecimalFormat FORMAT_DECIMAL = new DecimalFormat("$0.##");
    private static final DecimalFormat FORMAT_NO_DECIMAL = new DecimalFormat("$0");

    /**
     * Keyed by divisor, so floorEntry finds the largest scale not above the value.
     */
    private static final NavigableMap<Double, String> SCALES = new TreeMap<>();

    @NonNls private static final String THOUSAND = "%sK";
    @NonNls private static final String MILLION = "%sM";
    @NonNls private static final String BILLION = "%sB";

    static {
        SCALES.put(1_000d, THOUSAND);
        SCALES.put(1_000_000d, MILLION);
        SCALES.put(1_000_000_000d, BILLION);
    }

    private AbbreviatedMoneyFormatter() {}

    public static String format(double amount) {
        if (Double.isNaN(amount)) {
            return Numeric.N_A;
        }
        if (amount < 0) {
            // For example, -1500 gives "($1.5K)".
            return "(" + format(-amount) + ")";
        }
        // Rounding comes before the scale is chosen, so 999,500 rounds to 1.00E6 and prints "$1M"
        // rather than "$1000K".
        double rounded = new BigDecimal(amount, MATH_CONTEXT).doubleValue();
        if (rounded < 1_000) {
            return FORMAT_NO_DECIMAL.format(rounded);
        }
        Map.Entry<Double, String> scale = SCALES.floorEntry(rounded);
        double divideBy = scale.getKey();
        String magnitude = scale.getValue();
        // For example, 1,234,567 rounds to 1.23E6, is divided by 1E6 and prints "$1.23M". Amounts
        // of a trillion or more still use B, as in "$2500B".
        double truncated = (rounded / divideBy);
        return String.format(magnitude, FORMAT_DECIMAL.format(truncated));
    }
}
