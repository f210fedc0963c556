package com.fenvetro.conferencing;

import java.io.Serializable;

/**
 * A span of time for which seminars are asked.
 */
public class TimeRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long startTime;
    private final long endTime;

    /**
     * @param startTime the first instant of the span, in milliseconds
     * @param endTime the instant the span ends before, in milliseconds
     */
    public TimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Ranges with equal bounds are equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TimeRange && ((TimeRange) o).startTime == startTime && ((TimeRange) o).endTime == endTime;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(startTime) * 31 + Long.hashCode(endTime);
    }

    @Override
    public String toString() {
        return "[" + startTime + ", " + endTime + ")";
    }
}
