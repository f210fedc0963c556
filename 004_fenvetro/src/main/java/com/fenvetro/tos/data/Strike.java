/*
 * Strike price as a Number with an optional display format. Equality and ordering go through
 * TosMath.compare on the value alone, so two strikes with different formats can be equal. hashCode
 * rounds the value to thousandths, and toString falls back to the standard strike format when no
 * format is set.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;

import java.io.Serializable;

public class Strike extends Number implements Comparable<Strike>, Serializable {
    private static final long serialVersionUID = 5483003574094261861L;

    private final double value;

    /** Format should be null only for indicating no instrument data. */
    private DoubleFormat format;

    /**
     * Format stays null, so toString uses DoubleFormat.STRIKE.
     */
    public Strike(double value) {
        this.value = value;
    }

    public Strike(double value, Instrument instrument) {
        this.value = value;
        this.format = Instrument.getFormat(DoubleFormatGroup.STRIKE, instrument);
    }

    public Strike(double value, DoubleFormat format) {
        this.value = value;
        this.format = format;
    }

    public Strike(Strike strike) {
        this.value = strike.value;
        this.format = strike.format;
    }

    public Strike(String s) throws NumberFormatException {
        // Parsed with the standard strike format; the format field is left null.
        this.value = DoubleFormat.STRIKE.parse(s);
    }

    @Override public String toString() {
        DoubleFormat format = this.format != null ? this.format : DoubleFormat.STRIKE;
        return format.format(doubleValue());
    }

    @Override public int intValue() {
        return (int)value;
    }

    @Override public long longValue() {
        return (long)value;
    }

    @Override public float floatValue() {
        return (float)value;
    }

    @Override public double doubleValue() {
        return value;
    }

    @Override public int hashCode() {
        // NaN and both infinities get fixed hashes because the rounding below cannot handle them.
        if (Double.isNaN(value))
            return Integer.MIN_VALUE;
        if (value == Double.POSITIVE_INFINITY)
            return Integer.MAX_VALUE;
        if (value == Double.NEGATIVE_INFINITY)
            return -Integer.MAX_VALUE;
        // Rounds to thousandths, e.g. 12.3456 gives floor(12345.6 + 0.5) = 12346, then the high
        // and low 32 bits are folded together.
        long bits = (long)Math.floor(value * 1000 + 0.5);
        return (int)(bits ^ (bits >>> 32));
    }

    //TODO sub/super-classes ?
    @Override public boolean equals(Object o) {
        // The format plays no part; any object that is an instance of Strike qualifies.
        return o instanceof Strike && compareTo((Strike)o) == 0;
    }

    public int compareTo(Strike o) {
        // Identity shortcut skips the numeric comparison.
        if (o == this) {
            return 0;
        }
        return TosMath.compare(value, o.value);
    }
}
