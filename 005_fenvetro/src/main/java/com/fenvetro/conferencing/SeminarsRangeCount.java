/*
 * Pairs a seminar time range with a seminar count as an immutable, serializable value. toString
 * prints the range, a colon and the count; a count of 3 prints as "<range>: 3".
 */
package com.fenvetro.conferencing;

import java.io.Serializable;

/**
 * How many archived seminars of a chat fall into one time range.
 */
public class SeminarsRangeCount implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SeminarsTimeRange timeRange;
    private final int seminarsCount;

    public SeminarsRangeCount(SeminarsTimeRange timeRange, int seminarsCount) {
        this.timeRange = timeRange;
        this.seminarsCount = seminarsCount;
    }

    public SeminarsTimeRange getTimeRange() {
        return timeRange;
    }

    public int getSeminarsCount() {
        return seminarsCount;
    }

    @Override
    public String toString() {
        return timeRange + ": " + seminarsCount;
    }
}
