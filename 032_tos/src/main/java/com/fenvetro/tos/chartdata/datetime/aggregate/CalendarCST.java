/*
 * Gives each thread its own lazily created Calendar in the Timing.CST time zone.
 */
package com.fenvetro.tos.chartdata.datetime.aggregate;

import com.fenvetro.util.Timing;

import java.util.Calendar;

public class CalendarCST {
    private static final ThreadLocal<Calendar> INSTANCE = new ThreadLocal<Calendar>() {
        @Override
        protected Calendar initialValue() {
            return Calendar.getInstance(Timing.CST.getTimeZone());
        }
    };

    private CalendarCST() {
    }

    /**
     * Returns the same object on every call from one thread, so fields set by an earlier caller on
     * that thread are still there.
     */
    public static Calendar getInstance() {
        return INSTANCE.get();
    }
}
