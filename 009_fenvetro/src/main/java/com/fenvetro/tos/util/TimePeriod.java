package com.fenvetro.tos.util;

import java.io.Serializable;

/**
 * Span of time that an order filter matches route or close times against, in milliseconds since
 * the epoch, both ends included.
 */
public final class TimePeriod implements Serializable {
    private static final long serialVersionUID = 1L;

    public final long start;
    public final long end;

    public TimePeriod(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
