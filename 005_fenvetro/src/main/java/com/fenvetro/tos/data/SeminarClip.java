package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * A marked part of a recorded seminar.
 */
public class SeminarClip implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int seminarId;
    private long startTime;
    private long endTime;

    /**
     * @param startTime when the clip starts, in milliseconds
     * @param endTime when the clip ends, in milliseconds
     */
    public SeminarClip(int seminarId, long startTime, long endTime) {
        this.seminarId = seminarId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getSeminarId() {
        return seminarId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
