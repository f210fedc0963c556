/*
 * Immutable schedule for one support department: an open flag, the working intervals as text, an
 * optional time zone id and an active flag. getZonedIntervals parses the text through
 * Interval.parseIntervals and pairs the result with the resolved zone. The zone falls back to
 * TimeZones.SERVER when the id is null, empty or not accepted by ZoneId.of. Equality and hashing
 * cover all five fields.
 */
package com.fenvetro.tos.data.chat.supporthours;

import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.util.TimeZones;

import java.io.Serializable;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class DepartmentSchedule implements Serializable {
    /**
     * Version UID for serialization.
     */
    private static final long serialVersionUID = -7381829800619615033L;

    private final SupportDepartment department;
    private final boolean isOpen;
    private final String workingIntervals;
    @Nullable
    private final String timeZoneId;
    private final boolean isActive;

    public DepartmentSchedule(SupportDepartment department, boolean isOpen, String workingIntervals, @Nullable String timeZoneId, boolean isActive) {
        this.department = department;
        this.isOpen = isOpen;
        // workingIntervals must not be null, since equals calls methods on it directly, while
        // timeZoneId may be null.
        this.workingIntervals = Objects.requireNonNull(workingIntervals);
        this.timeZoneId = timeZoneId;
        this.isActive = isActive;
    }

    public SupportDepartment getDepartment() {
        return department;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public String getWorkingIntervals() {
        return workingIntervals;
    }

    @Nullable
    public String getTimeZoneId() {
        return timeZoneId;
    }

    protected ZoneId getTimeZone() {
        if (timeZoneId == null || timeZoneId.isEmpty())
            return TimeZones.SERVER;
        try {
            // ZoneId.of throws a DateTimeException subtype for both malformed ids and unknown
            // regions. "Europe/Paris" resolves, while an unknown region id falls back to the
            // server zone.
            return ZoneId.of(timeZoneId);
        } catch (DateTimeException ignore) {
            return TimeZones.SERVER;
        }
    }

    /**
     * Parses the interval text again on every call; nothing is cached.
     */
    public ZonedIntervals getZonedIntervals() {
        List<Interval> intervals = Interval.parseIntervals(workingIntervals);
        return new ZonedIntervals(intervals, getTimeZone());
    }

    public String toString() {
        return "Schedule{" +
                department + "; " + isOpen + "; " + workingIntervals + "; " + timeZoneId + "; " + isActive + "}";
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DepartmentSchedule that = (DepartmentSchedule) o;
        // timeZoneId is compared as raw text, so null and an empty id make schedules unequal even
        // though both resolve to the server zone.
        return isOpen == that.isOpen && isActive == that.isActive &&
                department == that.department &&
                workingIntervals.equals(that.workingIntervals) &&
                Objects.equals(timeZoneId, that.timeZoneId);
    }

    public int hashCode() {
        return Objects.hash(department, isOpen, workingIntervals, timeZoneId, isActive);
    }

}
