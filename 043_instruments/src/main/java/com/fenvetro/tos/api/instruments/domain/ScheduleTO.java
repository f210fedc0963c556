/*
 * Immutable, serializable value holding a holiday calendar name, a time pattern and a time zone id
 * as plain strings. Instances sort by those three fields in that order, and a null field sorts
 * before any non-null one.
 */
package com.fenvetro.tos.api.instruments.domain;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class ScheduleTO implements Serializable, Comparable<ScheduleTO> {
    private static final long serialVersionUID = 1L;

    /**
     * Built once and shared by every compareTo call; nullsFirst lets possibly null fields be
     * compared without explicit checks.
     */
    private static final Comparator<String> NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());

    private final String holidayCalendar;
    private final String timePattern;
    private final String timeZoneId;

    /**
     * Any argument may be null; each value is stored exactly as given, with no validation.
     */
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
        // a null field sorts first and String natural order decides the rest.
        int i = Objects.compare(getHolidayCalendar(), o.getHolidayCalendar(), NULLS_FIRST);
        if (i != 0) {
            return i;
        }
        // Reached only when the calendars tie, e.g. both null or both equal; a time pattern of "A"
        // against "B" then returns a negative result before the zone id is read.
        i = Objects.compare(getTimePattern(), o.getTimePattern(), NULLS_FIRST);
        if (i != 0) {
            return i;
        }
        return Objects.compare(getTimeZoneId(), o.getTimeZoneId(), NULLS_FIRST);
    }
}
