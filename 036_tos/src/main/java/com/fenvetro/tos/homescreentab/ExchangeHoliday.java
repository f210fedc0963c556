/*
 * Holds one exchange holiday: a date, an integer ID (ID_UNDEFINED until set) and an optional time
 * interval. A null interval means a full non-trading day. A non-null interval means a different
 * schedule that day, which drives isDifferentSchedule, the display text and isHolidayThisInstant.
 * Dates are cloned on the way in and out. setTimeRange and copyFrom copy interval bounds rather
 * than keep the passed object.
 */
package com.fenvetro.tos.homescreentab;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class ExchangeHoliday implements Serializable {

    private static final long serialVersionUID = -6460185881881501214L;

    public static final int ID_UNDEFINED = 0;

    /**
     * The labels double as values: getSchedDisplayTxt produces them and
     * updateTimeRangeFromScheduleType reads them back, and toString returns the label wherever a
     * constant is printed.
     */
    public enum ScheduleType {
        NON_TRADING_DAY("Non-trading day"),
        DIFFERENT_SCHEDULE("Different schedule");

        private final String guiName;

        ScheduleType(String guiName) {
            this.guiName = guiName;
        }

        public String getGuiName() {
            return guiName;
        }

        @Override
        public String toString() {
            return guiName;
        }
    }

    private int id = ID_UNDEFINED;
    private Date date;
    private TimeInterval timeRange;

    /**
     * Defaults to the current moment with no interval, that is, a non-trading day.
     */
    public ExchangeHoliday() {
        this(new Date(), null, null);
    }

    public ExchangeHoliday(Date date) {
        this(date, null, null);
    }

    /**
     * Cloning means a null date throws NullPointerException; an interval is created when either
     * bound is given, so passing only a start still marks a different schedule.
     */
    public ExchangeHoliday(Date date, String timeStarts, String timeEnds) {
        this.date = (Date) date.clone();
        if (timeStarts != null || timeEnds != null) {
            timeRange = new TimeInterval(timeStarts, timeEnds);
        }
    }

    /**
     * this() first sets a current date, then copyFrom replaces every field, ID included.
     */
    public ExchangeHoliday(ExchangeHoliday other) {
        this();
        copyFrom(other);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return (Date) date.clone();
    }

    public void setDate(Date date) {
        this.date = (Date) date.clone();
    }

    public TimeInterval getTimeRange() {
        return timeRange;
    }

    /**
     * Copies the bounds into this holiday's own interval, reusing it if present, so later changes
     * to newTimeRange do not reach this object; null switches back to a non-trading day.
     */
    public void setTimeRange(TimeInterval newTimeRange) {
        if (newTimeRange == null) {
            timeRange = null;
        } else {
            if (timeRange == null) {
                timeRange = new TimeInterval();
            }
            timeRange.setStartTime(newTimeRange.getStartTime());
            timeRange.setEndTime(newTimeRange.getEndTime());
        }
    }

    public void setDifferentSchedule(boolean isDiffSched) {
        // Passing true discards any existing bounds and installs an empty interval.
        timeRange = isDiffSched ? new TimeInterval() : null;
    }

    public boolean isDifferentSchedule() {
        return timeRange != null;
    }

    public void setScheduleTimeStart(String timeStart) {
        // Ignored while there is no interval; call setDifferentSchedule(true) first.
        if(timeRange != null) {
            timeRange.setStartTime(timeStart);
        }
    }

    public void setScheduleTimeEnd(String timeEnd) {
        if (timeRange != null) {
            timeRange.setEndTime(timeEnd);
        }
    }

    public String getTimeRangeString() {
        // Empty for a non-trading day, otherwise for example "09:00 AM - 04:00 PM".
        return timeRange == null
            ? ""
            : (timeRange.getStartTime() + " - " + timeRange.getEndTime());
    }

    /**
     * @return schedule type text to display
     */
    public String getSchedDisplayTxt() {
        return isDifferentSchedule() ? ScheduleType.DIFFERENT_SCHEDULE.getGuiName() :
            ScheduleType.NON_TRADING_DAY.getGuiName();
    }

    /**
     * @param schedType schedule type text used to set actual time range for {@link ExchangeHoliday}
     */
    public void updateTimeRangeFromScheduleType(String schedType) {
        // Only the exact non-trading label clears the interval; any other text, including null,
        // installs the fixed 09:00 AM to 04:00 PM interval, replacing earlier bounds.
        if (ScheduleType.NON_TRADING_DAY.getGuiName().equals(schedType)) {
            timeRange = null;
        } else {
            timeRange = new TimeInterval("09:00 AM", "04:00 PM");
        }
    }


    /**
     * @param dt date to check
     * @return true if this date matches the exchangeHoliday, false otherwise
     */
    public boolean isHolidayThisDay(Date dt) {
        // The stored date opens a one-day window: with the date at midnight, an instant exactly
        // 86400000 ms later falls outside, because the upper bound is exclusive.
        long checkedTime = dt.getTime();
        long startTime = date.getTime();
        // 86400000 ms is one day
        return startTime <= checkedTime && checkedTime < startTime + 86400000L;
    }

    /**
     * Validates if exchangeHoliday overlaps with the given instant date and time
     * @param instant to check
     * @param time to check
     * @return true if the instant (date and time) matches the exchangeHoliday, false otherwise
     */
    public boolean isHolidayThisInstant(Date instant, long time) {
        // A non-trading day matches any time, while a different-schedule day counts as a holiday
        // only when TimeInterval.isWithin rejects the time.
        return isHolidayThisDay(instant) && (timeRange == null || !timeRange.isWithin(time));
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ID, date and interval, reading the other date field directly to avoid the
        // cloning getter.
        if (obj != null && obj instanceof ExchangeHoliday) {
            return this.id == ((ExchangeHoliday) obj).getId() &&
                Objects.equals(this.date, ((ExchangeHoliday) obj).date) &&
                Objects.equals(this.timeRange, ((ExchangeHoliday) obj).getTimeRange());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal holidays hash alike.
        int result = id;
        result = 31 * result + (this.date == null ? 0 : this.date.hashCode());
        result = 31 * result + (this.timeRange == null ? 0 : this.timeRange.hashCode());
        return result;
    }

    /**
     * Copies all fields from other ExchangeHoliday, including ID.
     * @param other ExchangeHoliday from where values are copied to this one.
     */
    public void copyFrom(ExchangeHoliday other) {
        // getDate already returns a clone and a fresh TimeInterval is built, so no mutable date or
        // interval is shared with other.
        this.id = other.getId();
        this.date = other.getDate();
        if (other.getTimeRange() == null) {
            timeRange = null;
        } else {
            timeRange = new TimeInterval(other.getTimeRange().getStartTime(), other.getTimeRange().getEndTime());
        }
    }

    @Override
    public String toString() {
        return "ExchangeHoliday {" +
            "id=" + id +
            ", date='" + date +
            ", timeRange='" + ((timeRange == null) ? "null" : timeRange) +
            '}';
    }
}
