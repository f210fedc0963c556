// Stand-in for DoubleFormat of the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.calculator.math;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Plain number formats for log lines.
 */
public enum DoubleFormat {
    /**
     * A price with two to four decimals.
     */
    PRICE("0.00##"),
    /**
     * Up to three decimals.
     */
    DOUBLE3("0.###");

    private final String pattern;

    DoubleFormat(String pattern) {
        this.pattern = pattern;
    }

    /**
     * @return the value in this format; NaN and infinities as "NaN", "Infinity", "-Infinity".
     */
    public String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
