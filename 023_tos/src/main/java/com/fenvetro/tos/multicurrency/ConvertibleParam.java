/*
 * Immutable pair of an amount before and after currency conversion. newInstance returns the shared
 * ZERO instance when both values are zero under TosMath.equals, and builds a new object otherwise.
 * Equality compares both fields through TosMath.equals rather than with ==.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;

/**
 * Представление валютной суммы в 2 валютах
 */
public class ConvertibleParam implements Serializable {
    private static final long serialVersionUID = 8882850340820425623L;

    /**
     * An anonymous subclass, so that its readResolve can hand back this same instance when ZERO is
     * deserialized.
     */
    public static final ConvertibleParam ZERO = new ConvertibleParam(0, 0) {
        private static final long serialVersionUID = -5039746941401369340L;

        private Object readResolve() {
            return ZERO;
        }
    };

    private final double unconverted;
    private final double converted;


    /**
     * Protected, so outside code goes through newInstance, which reuses ZERO for zero pairs.
     */
    protected ConvertibleParam(double unconverted, double converted) {
        this.unconverted = unconverted;
        this.converted = converted;
    }

    public static ConvertibleParam newInstance(double unconvertedValue, double convertedValue) {
        // Both values must count as zero under TosMath.equals; for example, (0, 5) still gets a
        // new instance.
        if (TosMath.equals(unconvertedValue, 0) && TosMath.equals(convertedValue, 0))
            return ZERO;
        return new ConvertibleParam(unconvertedValue, convertedValue);
    }

    public double getUnconverted() {
        return unconverted;
    }

    public double getConverted() {
        return converted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConvertibleParam)) return false;

        ConvertibleParam that = (ConvertibleParam) o;

        if (!TosMath.equals(converted, that.converted)) return false;
        if (!TosMath.equals(unconverted, that.unconverted)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(unconverted);
        // Keeps only the low 32 bits of each double's bit pattern and combines the two with the
        // usual multiplier 31.
        result = (int) temp;
        temp = Double.doubleToLongBits(converted);
        result = 31 * result + (int) temp;
        return result;
    }

    @Override
    public String toString() {
        return "ConvertibleParam{" +
                "unconverted=" + unconverted +
                ", converted=" + converted +
                '}';
    }
}
