package com.fenvetro.tos.util;

import com.fenvetro.tos.math.TosMath;

/**
 * Utility methods for an order.
 */
public class OrderUtil {

    /**
     * Holds only static helpers, so the constructor is private to block instances.
     */
    private OrderUtil() {}

    /**
     * Returns quantity rounded to 4 digits for Schwab, to 3 digits otherwise.
     */
    public static double roundQuantityByPlatform(double qty, boolean isSchwab) {
        return isSchwab ? TosMath.round(qty, 4) : TosMath.round3(qty);
    }
}
