/*
 * Pairs a double with an optional DoubleFormat, which may be null, in final fields; the shared
 * EMPTY instance wraps NaN.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.qdext.DoubleFormat;

public class PlainDoubleValue {
    public static final PlainDoubleValue EMPTY = new PlainDoubleValue(Double.NaN);

    private final double value;
    private final DoubleFormat format;

    public PlainDoubleValue(double value) {
        this(value, null);
    }

    public PlainDoubleValue(double value, DoubleFormat format) {
        this.value = value;
        this.format = format;
    }

    public double getValue() {
        return value;
    }

    public DoubleFormat getFormat() {
        return format;
    }

    public boolean isEmpty() {
        // Compares identity with EMPTY, so a separate instance wrapping NaN is not empty.
        return this == EMPTY;
    }
}
