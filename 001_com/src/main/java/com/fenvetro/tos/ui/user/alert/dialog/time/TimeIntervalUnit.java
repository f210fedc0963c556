package com.fenvetro.tos.ui.user.alert.dialog.time;

import java.util.concurrent.TimeUnit;

/**
 * Interval units in milliseconds, declared largest first, the order TimeIntervalFormatter uses by
 * default.
 */
public enum TimeIntervalUnit {

    /**
     * The unit value is 24*60*60*1000 ms. The max value is how many units make one of the next
     * larger unit. DAY has no larger unit.
     */
    DAY(86400000L, Long.MAX_VALUE),
    HOUR(3600000L, TimeUnit.DAYS.toHours(1) /*it should not be greater than one DAY*/),
    MINUTE(60000L, TimeUnit.HOURS.toMinutes(1) /*it should not be greater than one HOUR*/);

    TimeIntervalUnit(long unitValue, long maxValue) {
        this.unitValue = unitValue;
        this.maxValue = maxValue;
    }

    public long getUnitValue() {
        return unitValue;
    }

    public long getMaxValue() {
        return maxValue;
    }

    private final long unitValue;
    private final long maxValue;
}
