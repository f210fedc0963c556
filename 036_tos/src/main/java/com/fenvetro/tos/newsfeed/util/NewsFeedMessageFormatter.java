/*
 * Turns a millisecond duration into clock-style text. Under an hour it gives minutes:seconds, and
 * from an hour up it gives hours:minutes:seconds, with the lower fields padded to two digits.
 */
package com.fenvetro.tos.newsfeed.util;

public class NewsFeedMessageFormatter {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60000L;
    private static final long HOUR = 3600000L;

    private NewsFeedMessageFormatter() {
    }

    /**
     * Example: 3,725,000 ms gives 1 hour, 125,000 ms left is 2 minutes, and 5,000 ms is 5 seconds,
     * so the result is "1:02:05". With 65,000 ms it is "1:05", since the leading field is never
     * padded.
     */
    public static String getDurationText(final long duration) {
        final long hours = duration / (HOUR);
        final long minutes = (duration % (HOUR)) / (MINUTE);
        final long second = (duration % (MINUTE)) / (SECOND);
        if (hours == 0) {
            return minutes + ":" + getStringWithLeadingZero(second);
        } else {
            return hours + ":" + getStringWithLeadingZero(minutes) + ":" + getStringWithLeadingZero(second);
        }
    }

    private static String getStringWithLeadingZero(final long value) {
        final String result = String.valueOf(value);
        // Pads only when the decimal text has a single character.
        return result.length() > 1 ? result : '0' + result;
    }
}
