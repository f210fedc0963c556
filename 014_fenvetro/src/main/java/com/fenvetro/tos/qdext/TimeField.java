/*
 * Compact int field that holds a UNIX time in seconds, with zero shown and parsed as "N/A".
 * toString scales seconds to milliseconds for formatting, and parseString divides parsed
 * milliseconds by 1000, dropping any fractional second.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.CompactIntField;
import com.fenvetro.qd.util.TimeFormat;

import java.util.Date;

/**
 * A <code>TimeField</code> represents UNIX time field.
 */
final class TimeField extends CompactIntField {
    public TimeField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(int value) {
        if (value == 0)
            return "N/A";
        // Widens to long before multiplying, since an int near 2,147,483,647 times 1000 would
        // overflow int.
        return TimeFormat.DEFAULT.formatDateTime(new Date((long) value * 1000));
    }

    @Override
    public int parseString(String s) {
        if (s == null || s.equalsIgnoreCase("N/A"))
            return 0;
        return (int) (TimeFormat.DEFAULT.parseDateTime(s).getTime() / 1000);
    }

    @Override
    public double toDouble(int value) {
        return value;
    }

    @Override
    public int toInt(double value) {
        return 0;
    }
}
