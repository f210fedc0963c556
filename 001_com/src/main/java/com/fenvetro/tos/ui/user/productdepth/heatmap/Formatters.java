/*
 * Shared DoubleFormatter constants. The default one uses String.valueOf. The two percent
 * formatters wrap NumberFormat instances for the default locale and differ only in whether two
 * fraction digits are forced.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import java.text.NumberFormat;

public class Formatters {

    public static final DoubleFormatter DEFAULT_FORMATTER = value -> String.valueOf(value);

    public static final DoubleFormatter PERCENT_FORMATTER;

    static {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        // With both the minimum and maximum set to 2, the wrapped format always prints exactly two
        // decimals, e.g. 1.5 becomes 1.50 and 0.123 becomes 0.12.
        format.setMinimumFractionDigits(2);
        format.setMinimumIntegerDigits(1);
        PERCENT_FORMATTER = new PercentFormatter(format);
    }

    public static final DoubleFormatter SPECIAL_PERCENT_FORMATTER;

    static {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        format.setMinimumIntegerDigits(1);
        // No minimum fraction count is set here, so trailing zeros are dropped, e.g. 1.5 stays 1.5
        // and 2.0 becomes 2, while at most two decimals are kept.
        SPECIAL_PERCENT_FORMATTER = new PercentFormatter(format);
    }
}
