package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.dxfeed.event.candle.CandlePeriod;

/**
 * Makes the {@link TimeInterval} of the bars of a period.
 */
public class TimeIntervalFactory {
    private TimeIntervalFactory() {
    }

    /**
     * Returns the interval of the period's bars; intraday bars are counted from midnight plus the
     * offset, in milliseconds.
     */
    public static TimeInterval createFromTimePeriod(CandlePeriod period, int offsetMillis) {
        return new TimeInterval(period, offsetMillis);
    }
}
