package com.fenvetro.qd.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * A decimal number packed into an int: the upper 28 bits hold a signed mantissa and the lowest 4
 * bits a rank from 1 to 15, so the value is {@code mantissa * 10^(6 - rank)}, that is from five
 * zeros added to nine fraction digits. A zero mantissa with rank 1, 2 or 3 stands for NaN,
 * positive and negative infinity; 0 is zero. A value with more digits than fit is rounded to
 * the nearest one that fits; one too large to fit becomes an infinity.
 */
public class Decimal {
    private static final int RANK_BITS = 4;
    private static final int MIN_SCALE = -5;
    private static final int MAX_SCALE = 9;
    private static final int MAX_MANTISSA = (1 << 27) - 1;
    private static final int NAN = 1;
    private static final int POSITIVE_INFINITY = 2;
    private static final int NEGATIVE_INFINITY = 3;
    private static final double[] POWERS_OF_TEN = {1, 10, 100, 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9};

    private Decimal() {
    }

    public static int compose(double value) {
        if (Double.isNaN(value))
            return NAN;
        if (Double.isInfinite(value))
            return value > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY;
        BigDecimal exact = new BigDecimal(Double.toString(value)).stripTrailingZeros();
        int scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, exact.scale()));
        BigDecimal d = exact.setScale(scale, RoundingMode.HALF_EVEN);
        while (d.unscaledValue().abs().compareTo(BigInteger.valueOf(MAX_MANTISSA)) > 0 && scale > MIN_SCALE)
            d = exact.setScale(--scale, RoundingMode.HALF_EVEN);
        if (d.signum() == 0)
            return 0;
        if (d.unscaledValue().abs().compareTo(BigInteger.valueOf(MAX_MANTISSA)) > 0)
            return value > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY;
        return d.unscaledValue().intValue() << RANK_BITS | (d.scale() - MIN_SCALE + 1);
    }

    public static double toDouble(int decimal) {
        int mantissa = decimal >> RANK_BITS;
        int rank = decimal & ((1 << RANK_BITS) - 1);
        if (mantissa == 0) {
            if (rank == NAN)
                return Double.NaN;
            if (rank == POSITIVE_INFINITY)
                return Double.POSITIVE_INFINITY;
            if (rank == NEGATIVE_INFINITY)
                return Double.NEGATIVE_INFINITY;
            return 0;
        }
        int scale = rank - 1 + MIN_SCALE;
        return scale >= 0 ? mantissa / POWERS_OF_TEN[scale] : mantissa * POWERS_OF_TEN[-scale];
    }
}
