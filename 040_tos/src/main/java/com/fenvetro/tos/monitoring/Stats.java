package com.fenvetro.tos.monitoring;

import java.io.Serializable;

/**
 * The least, greatest and average of a set of durations.
 */
public class Stats implements Serializable {
    private static final long serialVersionUID = 1L;

    public final long min;
    public final long max;
    public final long avg;

    public Stats(long min, long max, long avg) {
        this.min = min;
        this.max = max;
        this.avg = avg;
    }
}
