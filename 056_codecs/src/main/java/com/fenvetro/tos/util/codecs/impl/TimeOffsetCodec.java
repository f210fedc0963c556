/*
 * Formats a millisecond duration as days, hours, minutes, seconds and millis, and parses that form
 * back by fixed positions counted from the end.
 */
package com.fenvetro.tos.util.codecs.impl;

import com.fenvetro.tos.util.codecs.Codec;

/**
 * Codec to convert time offset value to string format by converting it to days, hours, minutes,
 * seconds and millis.
 */
public class TimeOffsetCodec implements Codec<Long, String> {
    @Override
    public String encode(Long value) {
        if (value == null) {
            return "null";
        } else {
            long aLong = value;
            // For example, 90061001 ms gives 1 day, 1 hour, 1 minute, 1 second and 1 ms, formatted
            // as 1d01h01m01s001ms.
            long days = aLong / 86400000L;
            aLong = aLong - days * 86400000L;
            long hours = aLong / 3600000L;
            aLong = aLong - hours * 3600000L;
            long minutes = aLong / 60000L;
            aLong = aLong - minutes * 60000L;
            long seconds = aLong / 1000L;
            aLong = aLong - seconds * 1000L;
            long millis = aLong;
            return String.format("%dd%02dh%02dm%02ds%03dms", days, hours, minutes, seconds, millis);
        }
    }

    @Override
    public Long decode(String s) {
        if ("null".equals(s)) {
            return null;
        }
        int length = s.length();
        try {
            // Each unit sits at a fixed offset from the end, so only the day count may vary in
            // width. A shorter or malformed string makes a substring or parse call throw, and the
            // catch returns null.
            return Integer.parseInt(s.substring(length - 5, length - 2))
                    + Integer.parseInt(s.substring(length - 8, length - 6)) * 1000L
                    + Integer.parseInt(s.substring(length - 11, length - 9)) * 60000L
                    + Integer.parseInt(s.substring(length - 14, length - 12)) * 3600000L
                    + Integer.parseInt(s.substring(0, length - 15)) * 86400000L;
        } catch (Exception e) {
            return null;
        }
    }
}
