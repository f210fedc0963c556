/*
 * Turns metric values into display text. NaN doubles and int zeros become Numeric.N_A. Doubles
 * smaller than 0.01 in magnitude are rounded to one significant digit and shown with up to four
 * decimals, and all other doubles get exactly two decimals.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.math.TosMathHelper;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.NumberFormat;

public class SocialMetricsFormatter {
    private static final NumberFormat DEFAULT_FORMAT;
    private static final NumberFormat PRECISE_FORMAT;
    private static final double PRECISE_FORMAT_THRESHOLD = 0.01;

    static {
        DEFAULT_FORMAT = NumberFormat.getNumberInstance();
        DEFAULT_FORMAT.setMinimumFractionDigits(2);
        DEFAULT_FORMAT.setMaximumFractionDigits(2);
        PRECISE_FORMAT = NumberFormat.getNumberInstance();
        PRECISE_FORMAT.setMinimumFractionDigits(0);
        PRECISE_FORMAT.setMaximumFractionDigits(4);
    }

    private SocialMetricsFormatter() {
    }

    public static String formatDouble(double value) {
        if (Double.isNaN(value))
            return Numeric.N_A;

        // Example: 0.00347 becomes 0.003 and prints as "0.003", where the two-decimal format would
        // print "0.00". A value below 0.00005 still prints as "0" because of the four-decimal
        // limit.
        if (Math.abs(value) < PRECISE_FORMAT_THRESHOLD) {
            return PRECISE_FORMAT.format(roundToSingleSignificantDigit(value));
        } else {
            return DEFAULT_FORMAT.format(value);
        }
    }

    public static String formatInt(int value) {
        // A zero count is displayed the same way as a missing value.
        return value == 0 ? Numeric.N_A : String.format("%d", value);
    }

    private static double roundToSingleSignificantDigit(double value) {
        return TosMathHelper.roundSignificantDigits(value, 1, 10);
    }
}
