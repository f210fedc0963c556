/*
 * Holds a time-of-day range as milliseconds past midnight. Values are parsed from and formatted to
 * "hh:mm a" strings in GMT, so they carry no zone of their own; ExchangeSummary adds them to a
 * local midnight. A parse failure is logged and leaves the earlier value in place.
 */
package com.fenvetro.tos.homescreentab;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.TosStringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"unused", "FieldCanBeLocal", "ClassWithoutLogger"})
public class TimeInterval implements Serializable {
    private static final TimeZone GMT_TIMEZONE = TimeZone.getTimeZone("GMT");
    /**
     * serial version
     */
    private static final long serialVersionUID = -6460185881881501214L;

    // One shared formatter is guarded by synchronized blocks, because SimpleDateFormat is not
    // thread-safe. The US locale keeps the AM and PM markers fixed whatever the default locale is.
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("hh:mm a", Locale.US);

    private static final Logging log = Logging.getLogging(TimeInterval.class);

    private long startTime;
    private long endTime;

    static {
        DATE_FORMAT.setTimeZone(GMT_TIMEZONE);
    }

    public TimeInterval() {
    }

    // If the start fails to parse, the end is never parsed and stays 0.
    public TimeInterval(String startTime, String endTime) {
        this();

        try {
            this.startTime = parseTime(startTime);
            this.endTime = parseTime(endTime);
        } catch (ParseException e) {
            log.error("Error in parsing time: " + e.getMessage());
        }

    }

    public TimeInterval(TimeInterval timeInterval) {
        this(timeInterval.getStartTime(), timeInterval.getEndTime());
    }

    public String getStartTime() {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(new Date(startTime));
        }
    }

    // An empty string gives 0, which is midnight.
    public void setStartTime(String startTime) {
        if (TosStringUtil.isEmpty(startTime)) {
            this.startTime = 0;
        }
        try {
            this.startTime = parseTime(startTime);
        } catch (ParseException e) {
            log.error("Error in parsing time: " + e.getMessage());
        }
    }

    @SuppressWarnings("StringConcatenation")
    public String getEndTime() {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(new Date(endTime));
        }
    }

    public String getStartEndTimeRange() {
        return getStartTime() + " - " + getEndTime();
    }

    public void setEndTime(String endTime) {
        if (TosStringUtil.isEmpty(endTime)) {
            this.endTime = 0;
        }
        try {
            this.endTime = parseTime(endTime);
        } catch (ParseException e) {
            log.error("Error in parsing time: " + e.getMessage());
        }
    }

    public long getStartTimeValue() {
        return startTime;
    }

    public long getEndTimeValue() {
        return endTime;
    }

    // For example, "01:00 PM" parses to 13:00 GMT on the formatter's base date. Subtracting that
    // day's midnight removes the date and leaves 46,800,000 ms.
    private static long parseTime(String timeString) throws ParseException {
        if (TosStringUtil.isEmpty(timeString)) {
            return 0L;
        }
        Calendar localTime = Calendar.getInstance(GMT_TIMEZONE);
        synchronized (DATE_FORMAT) {
            localTime.setTime(DATE_FORMAT.parse(timeString));
        }

        long timeVal = localTime.getTimeInMillis();
        long midnightVal = ExchangeSummary.getLastMidnightTime(localTime).getTime();
        return timeVal - midnightVal;
    }

    // Both ends are inclusive.
    public boolean isWithin(long val) {
        return val >= startTime && val <= endTime;
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof TimeInterval) {
            TimeInterval otherInterval = (TimeInterval) other;
            return startTime == otherInterval.startTime && endTime == otherInterval.endTime;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The long sum is truncated to an int.
        return (int) (startTime + (31L * endTime));
    }

    @Override
    public String toString() {
        return "TimeInterval {" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                "}";
    }

    // The end must be strictly after the start, so a range that crosses midnight counts as
    // invalid.
    public boolean isValid() {
        return endTime > startTime;
    }
}
