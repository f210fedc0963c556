/*
 * Turns the server clock into a date string and a time string, in the time zone that the key
 * supplies for the context. The constructor applies the zone once, and updateTimeZone must be
 * called again whenever it changes. Strings are computed only in updateStringsFromServerTime, so
 * both getters return null until it has run. While a countdown is active, the date slot holds a
 * minutes:seconds countdown instead of the date.
 */
package com.fenvetro.tos.ui.user.frame.topbar.currenttime;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Provides the date and time strings shown by {@link CurrentTimeButton}. */
public class CurrentTimeModel {
    private final ContextDescriptor cd;
    private final ServerTimeManager.ServerTimeManagerKey key;

    /**
     * Locale.US fixes the English month names. The two trailing spaces pad the date away from the
     * time, as in "Mar, 5  ".
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM, d  ", Locale.US);
    private final DateFormat mainTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private String dateString;
    private String timeString;

    public CurrentTimeModel(final ContextDescriptor cd) {
        this(cd, ServerTimeManager.KEY);
    }

    CurrentTimeModel(final ContextDescriptor cd, final ServerTimeManager.ServerTimeManagerKey key) {
        this.key = key;
        this.cd = cd;
        updateTimeZone();
    }

    public void updateStringsFromServerTime() {
        // The server clock value is passed to Date(long), so it is read as epoch milliseconds. The
        // date and the time strings are taken from this same instant.
        final Date date = new Date(ServerTime.getServerTime(cd));
        this.dateString = getDateTimePrefix(date);
        this.timeString = mainTimeFormat.format(date);
    }

    private String getDateTimePrefix(final Date date) {
        return isServerTimeCountdownActive() ?
                getDateAsCountdownDuration(key.getCountdownTime(cd) / 1000) : dateFormat.format(date);
    }

    public boolean isServerTimeCountdownActive() {
        return key.isCountdownActive(cd);
    }

    private static String getDateAsCountdownDuration(final long countdownTimeInSecs) {
        // Shows minutes and seconds, each padded to two digits, followed by three spaces. For
        // example, 125 seconds becomes 125/60=2 and 125%60=5, giving "02:05   ". A countdown of
        // 100 minutes or more prints three minute digits.
        final String dateStringCountdownPattern = "%1$02d:%2$02d   ";
        return String.format(dateStringCountdownPattern, countdownTimeInSecs / 60, countdownTimeInSecs % 60);
    }

    public void updateTimeZone() {
        final TimeZone timeZone = key.getTimeZone(cd);
        dateFormat.setTimeZone(timeZone);
        mainTimeFormat.setTimeZone(timeZone);
    }

    public String getDateString() {
        return dateString;
    }

    public String getTimeString() {
        return timeString;
    }

    /**
     * Returns a clone, so a caller that changes the zone or pattern of the returned format leaves
     * the model's own format untouched.
     */
    public DateFormat getDateFormat() {
        return (DateFormat) dateFormat.clone();
    }

    public DateFormat getMainTimeFormat() {
        return (DateFormat) mainTimeFormat.clone();
    }

}
