package com.fenvetro.tos.data.futuresnow;

import com.fenvetro.tos.reccurence.DayOfWeek;

/**
 * A slice of one day of the week during which the futures-now show runs: from its start to its
 * end time, in milliseconds since the start of the day.
 */
public class FuturesNowTimeFrame {
    private final DayOfWeek dayOfWeek;
    private final long startTime;
    private final long endTime;

    public FuturesNowTimeFrame(DayOfWeek dayOfWeek, long startTime, long endTime) {
        this.dayOfWeek = dayOfWeek;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
