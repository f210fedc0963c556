package com.fenvetro.util;

/**
 * Utility class for execution filters.
 */
public class ExecutionFilterUtil {

    private ExecutionFilterUtil() {
        // noop
    }

    /**
     * Returns {@code x + y} clipped to {@link Integer#MAX_VALUE} instead of overflowing.
     * Parameters are assumed to be non-negative.
     * @param x first addend
     * @param y second addend
     * @return {@code x + y} clipped according to the description above
     */
    public static int addUpToMax(int x, int y) {
        int r;
        try {
            // addExact throws on overflow, which is then clipped, e.g. (MAX_VALUE - 1) + 5 gives
            // MAX_VALUE.
            r = Math.addExact(x, y);
        } catch (ArithmeticException e) {
            r = Integer.MAX_VALUE;
        }
        return r;
    }
}
