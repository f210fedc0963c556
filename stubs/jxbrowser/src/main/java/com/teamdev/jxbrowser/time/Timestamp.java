// Stand-in for com.teamdev.jxbrowser.time.Timestamp of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.time;

/**
 * A point in time, in milliseconds since the epoch.
 */
public final class Timestamp {

    private final long millis;

    private Timestamp(long millis) {
        this.millis = millis;
    }

    public static Timestamp fromMillis(long millis) {
        return new Timestamp(millis);
    }

    @Override
    public String toString() {
        return String.valueOf(millis);
    }
}
