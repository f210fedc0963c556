package com.fenvetro.util;

import java.util.Calendar;

/**
 * Calendar helpers.
 */
public class CommonTimeUtil {
    private CommonTimeUtil() {
    }

    /**
     * Sets the calendar back to the midnight that starts its day.
     */
    public static void roundToPreviousMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
