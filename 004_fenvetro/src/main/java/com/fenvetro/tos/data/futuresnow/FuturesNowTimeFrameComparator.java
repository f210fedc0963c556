package com.fenvetro.tos.data.futuresnow;

import java.util.Comparator;

/**
 * Orders time frames through the week: by the code of their day of the week, then by start time,
 * then by end time.
 */
public class FuturesNowTimeFrameComparator implements Comparator<FuturesNowTimeFrame> {

    @Override
    public int compare(FuturesNowTimeFrame f1, FuturesNowTimeFrame f2) {
        int result = Integer.compare(f1.getDayOfWeek().getCode(), f2.getDayOfWeek().getCode());
        if (result == 0)
            result = Long.compare(f1.getStartTime(), f2.getStartTime());
        if (result == 0)
            result = Long.compare(f1.getEndTime(), f2.getEndTime());
        return result;
    }
}
