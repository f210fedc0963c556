/*
 * Immutable, serializable pair of long start and end times. When both are zero the interval counts
 * as undefined, so a real interval from 0 to 0 cannot be told apart from an unset one.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class VoiceIntervalInfo implements Serializable {
    private static final long serialVersionUID = -1342375626814299531L;

    /**
     * Nothing checks the order of the two values, so the constructor accepts an end before the
     * start.
     */
    private final long start_time;
    private final long end_time;

    public VoiceIntervalInfo(long start_time, long end_time) {
        this.start_time = start_time;
        this.end_time = end_time;
    }

    public long getStartTime() {
        return start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    /**
     * @return true if interval start and end time are equal to zero
     */

    public boolean isUndefined() {
        return start_time == 0 && end_time == 0;
    }

    @Override
    public String toString() {
        return "VoiceIntervalInfo: [" + start_time + ", " + end_time + "]";
    }
}
