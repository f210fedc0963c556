// Stand-in for TosMath of the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.calculator.math;

import java.util.Objects;

/**
 * Tolerant comparisons of amounts: two doubles closer than {@link #EPSILON} are equal. NaN equals
 * NaN, so a value that stays unset compares equal to itself.
 */
public final class TosMath {
    public static final double EPSILON = 1e-8;

    private TosMath() {
    }

    public static boolean equals(double a, double b) {
        if (Double.isNaN(a) || Double.isNaN(b))
            return Double.isNaN(a) && Double.isNaN(b);
        return a == b || Math.abs(a - b) < EPSILON;
    }

    /**
     * Numbers are compared as doubles, everything else with equals; null equals only null.
     */
    public static boolean equals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return equals(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return Objects.equals(a, b);
    }

    public static boolean isZero(double a) {
        return Math.abs(a) < EPSILON;
    }

    public static boolean isPositive(double a) {
        return a >= EPSILON;
    }

    public static boolean isNegative(double a) {
        return a <= -EPSILON;
    }

    /**
     * @return 0 for values equal within {@link #EPSILON}, otherwise the sign of a - b.
     */
    public static int compare(double a, double b) {
        return equals(a, b) ? 0 : Double.compare(a, b);
    }

    /**
     * Null sorts first.
     */
    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        if (a == b)
            return 0;
        if (a == null || b == null)
            return a == null ? -1 : 1;
        return a.compareTo(b);
    }

    /**
     * Rounds away the noise of floating point arithmetic: to the nearest multiple of {@link
     * #EPSILON}.
     */
    public static double round(double a) {
        if (Double.isNaN(a) || Double.isInfinite(a))
            return a;
        return Math.round(a / EPSILON) * EPSILON;
    }
}
