package com.fenvetro.util;

import java.util.TimeZone;

/**
 * Calendar arithmetic in one time zone. The shared instances cover the zones the client works in:
 * the exchange's Central time, Eastern time, GMT and the zone of this machine.
 */
public class Timing {
    public static final Timing CST = new Timing(TimeZone.getTimeZone("America/Chicago"));
    public static final Timing EST = new Timing(TimeZone.getTimeZone("America/New_York"));
    public static final Timing GMT = new Timing(TimeZone.getTimeZone("GMT"));
    public static final Timing LOCAL = new Timing(TimeZone.getDefault());

    private final TimeZone timeZone;

    public Timing(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
