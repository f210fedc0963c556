package com.fenvetro.tos.math;

public class TosMathHelper {

    private TosMathHelper() {
    }

    public static double roundSignificantDigits(double value, int significantDigitsPrecision, int maxTotalPrecision) {
        int significantPrecision = getFractionalSignificantPrecision(value, maxTotalPrecision);
        // Capped at maxTotalPrecision; e.g. 0.01234 with 2 significant digits gives precision 3,
        // so 0.012.
        int precision = Math.min(significantPrecision + significantDigitsPrecision - 1, maxTotalPrecision);
        return TosMath.round(value, precision);
    }

    /**
     * E.g. for 0.01234 the result is 2, for 12.34 the result is 1
     *
     * @param value          given value
     * @param maxTotalPrecision to cover the cases when the value = 0
     * @return fractional significant precision
     */
    public static int getFractionalSignificantPrecision(double value, int maxTotalPrecision) {
        // Only the fractional part counts, so for 12.34 the loop sees 0.34.
        value -= TosMath.round(value, 0);
        for (int i = 0; i < maxTotalPrecision; i++) {
            if (TosMath.compare(Math.abs(value), 1) >= 0) {
                return i;
            }
            value *= 10;
        }
        // A zero fraction, or one with no digit within maxTotalPrecision, gives 0.
        return 0;
    }

}
