// Stand-in for the chart engine (com.fenvetro.toschart): time conversions for quote-data
// subscriptions.
package com.fenvetro.toschart.util;

import com.fenvetro.qd.util.TimeSequenceUtil;

public class ChartingTimeSequenceUtils {
    private ChartingTimeSequenceUtils() {
    }

    /**
     * Returns the quote-data time sequence of a time in milliseconds.
     */
    public static long getTimeSequenceFromMillis(long timeMillis) {
        return TimeSequenceUtil.getTimeSequenceFromTimeMillis(timeMillis);
    }
}
