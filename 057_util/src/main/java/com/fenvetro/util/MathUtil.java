package com.fenvetro.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Numeric helpers.
 */
public class MathUtil {
    private MathUtil() {
    }

    /**
     * Rounds the value to 15 significant decimal digits, which drops the binary noise of decimal
     * arithmetic: {@code 0.025 * 100} gives 2.5. NaN and infinities are returned as they are.
     */
    public static double roundDecimal(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value == 0)
            return value;
        return new BigDecimal(value).round(new MathContext(15)).doubleValue();
    }
}
