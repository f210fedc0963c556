package com.fenvetro.tos.qdext.volatility;

/**
 * Fractional hours convert exactly: 8.50 h is 30,600,000 ms, 15.25 h is 54,900,000 ms, and the
 * minimum is 1,800,000 ms.
 */
public class VolatilityCalculatorConstants {

    /**
     * Settlement time for AM-settled options: 8:30 (in milliseconds of the day)
     */
    public static final long AM_SETTLEMENT_TIME = (long) (8.50 * 60 * 60 * 1000);

    /**
     * Settlement time for PM-settled options: 15:15 (in milliseconds of the day)
     */
    public static final long PM_SETTLEMENT_TIME = (long) (15.25 * 60 * 60 * 1000);

    /**
     * Minimum time to expiration: half an hour (in milliseconds)
     */
    public static final long MINIMUM_MILLIS_TO_EXPIRATION = 30 * 60 * 1000;
}
