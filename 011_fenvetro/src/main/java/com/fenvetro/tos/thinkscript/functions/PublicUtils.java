/*
 * Converts between the doubles scripts use and Java booleans, with true written as 1 and false as
 * 0.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.math.TosMath;

public class PublicUtils {
    public static final int TRUE_VALUE_REPRESENTATION = 1;
    public static final int FALSE_VALUE_REPRESENTATION = 0;

    public static boolean double2boolean(double value) {
        // NaN and any value TosMath.isZero accepts both read as false; every other value, negative
        // included, reads as true.
        return !Double.isNaN(value) && !TosMath.isZero(value);
    }

    public static double boolean2double(Boolean b) {
        // The boxed overload rejects null explicitly, naming the parameter in the exception.
        if (b == null)
            throw new NullPointerException("b");
        return boolean2double(b.booleanValue());
    }

    public static double boolean2double(boolean b) {
        return b ? TRUE_VALUE_REPRESENTATION : FALSE_VALUE_REPRESENTATION;
    }
}
