/*
 * Holds one named schedule as five values (id, holiday calendar id, name, pattern text and time
 * zone id) and answers time queries by handing a millis instant and the resolved TimeZone to a
 * TimePattern built from the pattern text and holiday calendar. Instances are made only through
 * the nested Builder, which supplies defaults and refuses a missing name or pattern.
 * Builder(Schedule) copies an existing schedule so that a changed copy can be built. The TimeZone
 * and TimePattern are created on first use and kept in transient fields, so after deserialization
 * they are null and are rebuilt on the next query.
 */
package com.fenvetro.tos.data.schedule;

import com.fenvetro.tos.util.timepattern.TimePattern;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Service main schedule object.
 * Immutable.
 * One schedule contains one time pattern.
 */
public class Schedule implements Serializable {
    private static final long serialVersionUID = -7805510217393771087L;

    /**
     * Zone id used by any Builder that never calls setTimeZoneId.
     */
    public static final String DEFAULT_TIMEZONE = "America/Chicago";

    public static final String USA_ID = "US";
    /**
     * The default holiday calendar resolves through this alias to USA_ID, so a new Builder starts
     * with "US".
     */
    public static final String HOLIDAYS_CALENDAR_ID = USA_ID;
    public static final String CANADA_ID = "CA";

    public static final String DEFAULT_HOLIDAY_CALENDAR = HOLIDAYS_CALENDAR_ID;

    /**
     * Builder default id, so a Schedule built without setScheduleId carries 0.
     */
    public static final int ID_UNDEFINED = 0;

    private final int scheduleId;
    private final String holidayCalendar;
    private final String name;
    private final String timePattern;
    private final String timeZoneId;

    // Lazy initialized
    private transient TimeZone timeZone;
    /**
     * Both lazy fields are transient, so they are left out of serialization and of equals and
     * hashCode; only the five final fields define a schedule.
     */
    private transient TimePattern timePatternImpl;

    private Schedule(Builder builder) {
        this.scheduleId = builder.scheduleId;
        this.holidayCalendar = builder.holidayCalendar;
        this.name = builder.name;
        this.timePattern = builder.timePattern;
        this.timeZoneId = builder.timeZoneId;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public String getHolidayCalendar() {
        return holidayCalendar;
    }

    public String getName() {
        return name;
    }

    public String getTimePattern() {
        return timePattern;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    /**
     * Each time query resolves the pattern and zone lazily, then passes the millis instant and
     * this schedule's zone to the TimePattern.
     */
    public long getNextStartTime(long time) {
        return getTimePatternImpl().nextStartTime(time, getTimeZone());
    }

    public long getPreviousStartTime(long time) {
        return getTimePatternImpl().previousStartTime(time, getTimeZone());
    }

    /**
     * Returns an end time for next schedule action, figured on supplied time.
     *
     * @param time millis time
     * @return Long millis time
     */
    public long getNextEndTime(long time) {
        return getTimePatternImpl().nextEndTime(time, getTimeZone());
    }

    /**
     * @param time millis time
     * @return Boolean true if pattern matches, otherwise false
     */
    public boolean matches(long time) {
        return getTimePatternImpl().matches(time, getTimeZone());
    }

    private TimePattern getTimePatternImpl() {
        if (timePatternImpl != null) {
            return timePatternImpl;
        }
        // Assigning inside the return caches the pattern, so it is built from the text and holiday
        // calendar once per instance, and once more after deserialization.
        return timePatternImpl = new TimePattern(timePattern, holidayCalendar);
    }

    private TimeZone getTimeZone() {
        if (timeZone == null) {
            // The JDK returns the GMT zone for an id it does not recognize rather than failing, so
            // a misspelled id shifts every result without an error.
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }
        return timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Schedule schedule = (Schedule) o;

        // Compares the id first, then each string field, treating two nulls as equal; the
        // transient fields play no part.
        if (scheduleId != schedule.scheduleId) return false;
        if (holidayCalendar != null ? !holidayCalendar.equals(schedule.holidayCalendar) : schedule.holidayCalendar != null)
            return false;
        if (name != null ? !name.equals(schedule.name) : schedule.name != null) return false;
        if (timePattern != null ? !timePattern.equals(schedule.timePattern) : schedule.timePattern != null)
            return false;
        return timeZoneId != null ? timeZoneId.equals(schedule.timeZoneId) : schedule.timeZoneId == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares with the usual 31 multiplier, so
        // equal schedules hash alike; overflow simply wraps.
        int result = scheduleId;
        result = 31 * result + (holidayCalendar != null ? holidayCalendar.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (timePattern != null ? timePattern.hashCode() : 0);
        result = 31 * result + (timeZoneId != null ? timeZoneId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Schedule{" +
                "scheduleId=" + scheduleId +
                ", holidayCalendar='" + holidayCalendar + '\'' +
                ", name='" + name + '\'' +
                ", timeZoneId=" + timeZoneId +
                ", timePattern='" + timePattern + '\'' +
                '}';
    }

    public static class Builder {
        /**
         * Defaults are id 0, holiday calendar "US" and zone "America/Chicago"; name and pattern
         * start as null and must be set before build.
         */
        private int scheduleId = ID_UNDEFINED;
        private String holidayCalendar = DEFAULT_HOLIDAY_CALENDAR;
        private String name;
        private String timePattern;
        private String timeZoneId = DEFAULT_TIMEZONE;

        public Builder() {
        }

        /**
         * Copies all five fields from an existing schedule, so a caller can change one value and
         * build a new instance while the original stays unchanged.
         */
        public Builder(Schedule that) {
            this.scheduleId = that.scheduleId;
            this.holidayCalendar = that.holidayCalendar;
            this.name = that.name;
            this.timePattern = that.timePattern;
            this.timeZoneId = that.timeZoneId;
        }

        public Builder setScheduleId(int scheduleId) {
            this.scheduleId = scheduleId;
            return this;
        }

        public Builder setHolidayCalendar(String holidayCalendar) {
            this.holidayCalendar = holidayCalendar;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setTimePattern(String timePattern) {
            this.timePattern = timePattern;
            return this;
        }

        public Builder setTimeZoneId(String timeZoneId) {
            this.timeZoneId = timeZoneId;
            return this;
        }

        public Schedule build() {
            // Only name and time pattern are checked, so an explicitly set null holiday calendar
            // or zone id still builds.
            if (name == null) throw new IllegalStateException("Cannot build schedule without name");
            if (timePattern == null) throw new IllegalStateException("Cannot build schedule without time pattern");

            return new Schedule(this);
        }
    }
}
