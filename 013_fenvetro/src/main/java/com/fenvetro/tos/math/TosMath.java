package com.fenvetro.tos.math;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

/**
 * Arithmetic on prices and other doubles that treats values closer than {@link #EPSILON} as
 * equal, and rounds away the binary noise of decimal arithmetic.
 */
public class TosMath {
    /**
     * Values closer than this are equal, and values closer to zero than this are zero.
     */
    private static final double EPSILON = 1e-9;

    /**
     * The number of decimal places {@link #round(double)} keeps.
     */
    private static final int DEFAULT_ROUND_DIGITS = 9;

    /**
     * The largest number of decimal places {@link #getPrecision(double)} reports.
     */
    private static final int MAX_PRECISION = 10;

    private static final double[] POWERS_OF_TEN = {1, 10, 100, 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9, 1e10};

    private TosMath() {
    }

    /**
     * Compares like {@link Double#compare(double, double)}, but values closer than
     * {@link #EPSILON} compare as equal.
     */
    public static int compare(double a, double b) {
        return Math.abs(a - b) < EPSILON ? 0 : Double.compare(a, b);
    }

    public static boolean equals(double a, double b) {
        return compare(a, b) == 0;
    }

    /**
     * Compares like {@link #equals(double, double)}; a null value equals nothing.
     */
    public static boolean equals(double a, Double b) {
        return b != null && equals(a, b.doubleValue());
    }

    /**
     * Compares like {@link #equals(double, double)}; a null value equals nothing.
     */
    public static boolean equals(Double a, double b) {
        return a != null && equals(a.doubleValue(), b);
    }

    public static boolean isZero(double value) {
        return Math.abs(value) < EPSILON;
    }

    /**
     * True when one value is below zero and the other above it.
     */
    public static boolean haveDifferentSigns(double a, double b) {
        return a < 0 && b > 0 || a > 0 && b < 0;
    }

    /**
     * Rounds half up to {@value #DEFAULT_ROUND_DIGITS} decimal places.
     */
    public static double round(double value) {
        return roundTo(value, DEFAULT_ROUND_DIGITS);
    }

    /**
     * Rounds the number's double value as {@link #round(double)} does.
     */
    public static double round(Number value) {
        return round(value.doubleValue());
    }

    /**
     * Rounds half up to 3 decimal places.
     */
    public static double round3(double value) {
        return roundTo(value, 3);
    }

    /**
     * Rounds half up to 6 decimal places.
     */
    public static double round6(double value) {
        return roundTo(value, 6);
    }

    /**
     * Returns the number of decimal places needed to write the value, such as 2 for 0.25 and 5
     * for 1/32, ignoring noise beyond {@value #MAX_PRECISION} places; 0 for whole numbers, NaN and
     * infinities.
     */
    public static int getPrecision(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return 0;
        return Math.max(0, BigDecimal.valueOf(value).setScale(MAX_PRECISION, RoundingMode.HALF_UP).stripTrailingZeros().scale());
    }

    /**
     * Compares strings like {@link String#compareTo(String)}, with null before any string.
     */
    public static int compare(String a, String b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        return a.compareTo(b);
    }

    /**
     * Whether both strings are equal or both null.
     */
    public static boolean equals(String a, String b) {
        return compare(a, b) == 0;
    }

    /**
     * Compares like {@link #compare(double, double)}, but values closer than the given precision
     * compare as equal.
     *
     * @return -1, 0 or 1
     */
    public static int compare(double a, double b, double precision) {
        if (Math.abs(a - b) < precision)
            return 0;
        return a < b ? -1 : 1;
    }

    /**
     * Compares like {@link #compare(double, double)}; the boxed value must not be null.
     */
    public static int compare(Double a, double b) {
        return compare(a.doubleValue(), b);
    }

    /**
     * Compares the values with their natural order, with null before any value.
     */
    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        return a.compareTo(b);
    }

    /**
     * Whether both values are equal or both null.
     */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Returns the hash code of the value, 0 for null.
     */
    public static int hashCode(Object value) {
        return Objects.hashCode(value);
    }

    /**
     * Whether the value is above zero by at least {@link #EPSILON}.
     */
    public static boolean isPositive(double value) {
        return value >= EPSILON;
    }

    /**
     * Whether the value is below zero by at least {@link #EPSILON}.
     */
    public static boolean isNegative(double value) {
        return value <= -EPSILON;
    }

    /**
     * Rounds half up to the given number of decimal places. Binary noise below {@link #EPSILON} is
     * removed first, so 1.005, which a double holds as 1.00499999..., rounds to 1.01. NaN and
     * infinities stay as they are.
     */
    public static double round(double value, int precision) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(round(value)).setScale(precision, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds half up to whole cents, as {@link #round(double, int)} with two places.
     */
    public static double roundEvenCents(double value) {
        return round(value, 2);
    }

    /**
     * Returns the hash code of a long, as {@link Long#hashCode(long)} does.
     */
    public static int hashCodeForLong(long value) {
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Returns the int that the text holds, or the default value when the text is null or no int.
     */
    public static int tryParseInt(String text, int defaultValue) {
        if (text == null)
            return defaultValue;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static double roundTo(double value, int digits) {
        double scaled = value * POWERS_OF_TEN[digits];
        // NaN, infinities and values too large to have that many places stay as they are.
        if (!(Math.abs(scaled) < 1e15))
            return value;
        return Math.signum(scaled) * Math.floor(Math.abs(scaled) + 0.5) / POWERS_OF_TEN[digits];
    }
}
