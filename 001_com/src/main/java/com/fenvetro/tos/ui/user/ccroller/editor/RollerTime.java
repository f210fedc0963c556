/*
 * Maps a minute offset from the trading-day open to a time of day and back. The open and close in
 * TimeDef are millisecond values divided down to whole minutes, and MINUTES_IN_TRADING_DAY is the
 * span between them.
 */
package com.fenvetro.tos.ui.user.ccroller.editor;

import com.fenvetro.tos.util.TimeDef;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class RollerTime {
    private static final int OPEN_TIME_MINUTES = (int) (TimeDef.BEGIN_TRADING / 1000 / 60);
    private static final int END_TIME_MINUTES = (int) (TimeDef.END_TRADING / 1000 / 60);
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm");
    public static final int MINUTES_IN_TRADING_DAY = END_TIME_MINUTES - OPEN_TIME_MINUTES;

    /**
     * Sets the hour and minute on today's calendar and zeroes the seconds and milliseconds.
     * HOUR_OF_DAY is set after HOUR, so the 24-hour value decides afternoon times. toMinuteOffset
     * reverses this and ignores the date.
     */
    public static Date toDate(int minuteOffset) {
        int minutes = OPEN_TIME_MINUTES + minuteOffset;
        int h = minutes / 60;
        int m = minutes % 60;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static int toMinuteOffset(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) - OPEN_TIME_MINUTES;
    }
}
