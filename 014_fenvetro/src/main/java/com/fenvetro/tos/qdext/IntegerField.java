/*
 * Int field formatted and parsed through a DoubleFormat, reading Integer.MAX_VALUE and
 * Integer.MIN_VALUE as positive and negative infinity.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.CompactIntField;

final class IntegerField extends CompactIntField {
    private final DoubleFormat format;

    IntegerField(int index, String name, DoubleFormat format) {
        super(index, name);
        if (format == null)
            throw new NullPointerException("format in " + name);
        this.format = format;
    }

    @Override
    public String toString(int value) {
        return format.format(toDouble(value));
    }

    @Override
    public int parseString(String s) {
        return (int) format.parse(s);
    }

    @Override
    public double toDouble(int value) {
        // toInt casts back, and Java's cast maps infinities to these same extremes (and NaN to 0),
        // so both sentinels survive a round trip.
        if (value == Integer.MAX_VALUE)
            return Double.POSITIVE_INFINITY;
        if (value == Integer.MIN_VALUE)
            return Double.NEGATIVE_INFINITY;
        return value;
    }

    @Override
    public int toInt(double value) {
        return (int) value;
    }
}
