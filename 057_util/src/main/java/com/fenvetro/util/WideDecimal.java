package com.fenvetro.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * A decimal number packed into a long: the upper 56 bits hold a signed mantissa and the lowest 8
 * bits a rank, the number of fraction digits plus 128, so the value is
 * {@code mantissa * 10^(128 - rank)}. A zero mantissa with rank 1, 2 or 3 stands for NaN,
 * positive and negative infinity; 0 is zero. Values with up to 16 significant digits travel
 * exactly.
 */
public class WideDecimal {
    private static final int RANK_BITS = 8;
    private static final int RANK_BIAS = 128;
    private static final long MAX_MANTISSA = (1L << 55) - 1;
    private static final long NAN = 1;
    private static final long POSITIVE_INFINITY = 2;
    private static final long NEGATIVE_INFINITY = 3;
    private static final double[] POWERS_OF_TEN = new double[23];

    static {
        POWERS_OF_TEN[0] = 1;
        for (int i = 1; i < POWERS_OF_TEN.length; i++)
            POWERS_OF_TEN[i] = POWERS_OF_TEN[i - 1] * 10;
    }

    private WideDecimal() {
    }

    public static long composeWide(double value) {
        if (Double.isNaN(value))
            return NAN;
        if (Double.isInfinite(value))
            return value > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY;
        if (value == 0)
            return 0;
        BigDecimal d = new BigDecimal(Double.toString(value)).stripTrailingZeros();
        if (d.scale() > RANK_BIAS - 1)
            d = d.setScale(RANK_BIAS - 1, RoundingMode.HALF_EVEN).stripTrailingZeros();
        if (d.unscaledValue().abs().compareTo(BigInteger.valueOf(MAX_MANTISSA)) > 0)
            d = d.round(new MathContext(16, RoundingMode.HALF_EVEN)).stripTrailingZeros();
        if (d.signum() == 0)
            return 0;
        if (d.scale() < 1 - RANK_BIAS)
            return value > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY;
        return d.unscaledValue().longValue() << RANK_BITS | (d.scale() + RANK_BIAS);
    }

    public static double toDouble(long wide) {
        long mantissa = wide >> RANK_BITS;
        int rank = (int) (wide & 0xff);
        if (mantissa == 0) {
            if (rank == NAN)
                return Double.NaN;
            if (rank == POSITIVE_INFINITY)
                return Double.POSITIVE_INFINITY;
            if (rank == NEGATIVE_INFINITY)
                return Double.NEGATIVE_INFINITY;
            return 0;
        }
        int scale = rank - RANK_BIAS;
        if (Math.abs(mantissa) < 1L << 53 && Math.abs(scale) < POWERS_OF_TEN.length)
            return scale >= 0 ? mantissa / POWERS_OF_TEN[scale] : mantissa * POWERS_OF_TEN[-scale];
        return new BigDecimal(BigInteger.valueOf(mantissa), scale).doubleValue();
    }

    /**
     * Returns the sign of the value: -1, 0 or 1; NaN has sign 0.
     */
    public static int signum(long wide) {
        long mantissa = wide >> RANK_BITS;
        if (mantissa != 0)
            return Long.signum(mantissa);
        long rank = wide & 0xff;
        return rank == POSITIVE_INFINITY ? 1 : rank == NEGATIVE_INFINITY ? -1 : 0;
    }

    public static boolean isNaN(long wide) {
        return wide == NAN;
    }
}
