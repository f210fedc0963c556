package com.fenvetro.tos.api.instruments.domain;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable; ordered by holiday calendar, then time pattern, then time zone id.
 */
public class ScheduleTO implements Serializable, Comparable<ScheduleTO> {
    private static final long serialVersionUID = 1L;

    private final String holidayCalendar;
    private final String timePattern;
    private final String timeZoneId;

    public ScheduleTO(String holidayCalendar, String timePattern, String timeZoneId) {
        this.holidayCalendar = holidayCalendar;
        this.timePattern = timePattern;
        this.timeZoneId = timeZoneId;
    }

    public String getHolidayCalendar() {
        return holidayCalendar;
    }

    public String getTimePattern() {
        return timePattern;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public int compareTo(ScheduleTO o) {
        // Objects.compare returns 0 for the same reference, so two null fields tie; otherwise
        // String.compareTo decides.
        int i = Objects.compare(getHolidayCalendar(), o.getHolidayCalendar(), String::compareTo);
        if (i != 0) {
            return i;
        }
        i = Objects.compare(getTimePattern(), o.getTimePattern(), String::compareTo);
        if (i != 0) {
            return i;
        }
        return Objects.compare(getTimeZoneId(), o.getTimeZoneId(), String::compareTo);
    }
}
