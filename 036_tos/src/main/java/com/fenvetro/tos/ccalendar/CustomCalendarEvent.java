/*
 * Describes one calendar event: its owning calendar id, its own id and name, a span given as start
 * and end day ids plus millisecond offsets within those days, a time zone, text fields, an
 * optional recurrence rule and free-form extras. Instances come only from the nested Builder,
 * which normalizes its inputs; the private constructor then clamps the offsets and turns the
 * endless flag into an end day id of 0. Absolute times are resolved through Timing in the event's
 * zone, and for recurrent events a RecurrenceRuleTimePattern, rebuilt on each call, finds the next
 * or previous occurrence, with results kept inside the event's own start and end. Equality goes by
 * name when either name is non-empty, otherwise by equalsBody.
 */
package com.fenvetro.tos.ccalendar;

import com.fenvetro.tos.api.CustomCalendarException;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.reccurence.RecurrenceRuleConverter;
import com.fenvetro.tos.reccurence.RecurrenceRuleTimePattern;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.Nullable;

@UsedByNGA
public class CustomCalendarEvent implements Serializable {

    private static final long serialVersionUID = -391282702193265138L;

    public static final int MAX_NAME_LENGTH = 20;
    public static final int MAX_DESCRIPTION_LENGTH = 200;
    public static final int MAX_LOCATION_LENGTH = 50;
    public static final int MAX_LINK_LENGTH = 250;

    /**
     * Shared placeholder built from the builder defaults: ids 0, name null, local time zone and
     * end day id 0, so isEndless reports true for it.
     */
    public static final CustomCalendarEvent NULL = createBuilder().createEvent();

    public static Builder createBuilder() {
        return new Builder();
    }

    private final int calendarId;
    private final int id;
    private final String name;
    /**
     * Day ids are turned into a day start by Timing; an endDayId of 0 marks an endless event.
     */
    private final int startDayId;
    private final int endDayId;
    /**
     * Millisecond offsets from the start of the respective day, stored as long but returned as int
     * by the offset getters.
     */
    private final long startTimeOffs;
    private final long endTimeOffs;
    private final TimeZone timeZone;
    private final boolean allDay;
    private final String location;
    private final String description;
    private final String link;
    private final RecurrenceRule recurrenceRule;
    private final String extras;

    private CustomCalendarEvent(Builder builder) {
        calendarId = builder.calendarId;
        id = builder.id;
        name = builder.name;
        allDay = builder.allDay;
        location = builder.location;
        description = builder.description;
        link = builder.link;
        recurrenceRule = builder.recurrenceRule;

        startDayId = builder.startDayId;
        // The endless flag is folded into endDayId 0, so an event built without setEndDayId is
        // also endless, because the builder's endDayId starts at 0.
        endDayId = builder.endless ? 0 : builder.endDayId;
        // The start offset is only floored at 0 and the end offset is held within 0..86,400,000
        // ms; values coming from the builder setters already lie within 0..86,399,000.
        startTimeOffs = Math.max(0, builder.startTimeOffs);
        endTimeOffs = (int)Math.max(0, Math.min(DateUtils.MILLIS_PER_DAY, builder.endTimeOffs));

        timeZone = builder.timeZone;
        extras = builder.extras;
    }

    public String getExtras() {
        return extras;
    }

    public RecurrenceRule getRecurrenceRule() {
        return recurrenceRule;
    }

    public boolean isRecurrent() {
        return recurrenceRule != null;
    }

    /**
     * True whenever endDayId is 0, whether from setEndless(true) or from never setting an end day.
     */
    public boolean isEndless() {
        return endDayId == 0;
    }

    public int getCalendarId() {
        return calendarId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Substitutes the empty string for a null name; hashCode uses this for events without a name.
     */
    public String getNotNullName() {
        return name == null ? StringUtils.EMPTY : name;
    }

    public int getStartDayId() {
        return startDayId;
    }

    // an endless event is treated as lasting 100 years
    public int getEndDayId() {
        // For startDayId 20000 an endless event reports 56500 (20000 + 36500); a finite event
        // returns its stored id unchanged.
        return isEndless() ? 100 * 365 + startDayId : endDayId;
    }

    /**
     * Day start of the start day in the event's time zone, resolved through a fresh Timing, plus
     * the start offset; an offset of 34,200,000 ms places the start 9.5 hours after that day
     * start.
     */
    public long getStartTime() {
        return new Timing(timeZone).getById(getStartDayId()).day_start + startTimeOffs;
    }

    /**
     * Uses getEndDayId, so an endless event ends 36,500 day ids after its start day plus the end
     * offset.
     */
    public long getEndTime() {
        return new Timing(timeZone).getById(getEndDayId()).day_start + endTimeOffs;
    }

    /**
     * The narrowing cast loses nothing because the offsets stay within 0..86,400,000.
     */
    public int getStartTimeOffs() {
        return (int)startTimeOffs;
    }

    public int getEndTimeOffs() {
        return (int)endTimeOffs;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    // compare by NAME only
    public boolean equalsKey(CustomCalendarEvent o) {
        // Two null names count as equal.
        if (this == o)
            return true;
        if (o == null)
            return false;
        return name != null ? name.equals(o.name) : o.name == null;
    }

    // compare everything but NAME and ID
    public boolean equalsBody(CustomCalendarEvent o) {
        if (this == o)
            return true;
        if (o == null)
            return false;

        if (allDay != o.allDay)
            return false;
        if (calendarId != o.calendarId)
            return false;
        if (startTimeOffs != o.startTimeOffs)
            return false;
        if (endTimeOffs != o.endTimeOffs)
            return false;
        if (startDayId != o.startDayId)
            return false;
        if (endDayId != o.endDayId)
            return false;
        // timeZone, description, link, location, extras and recurrenceRule are compared
        // null-safely, so two nulls match.
        if (timeZone != null ? !timeZone.equals(o.timeZone) : o.timeZone != null)
            return false;
        if (description != null ? !description.equals(o.description) : o.description != null)
            return false;
        if (link != null ? !link.equals(o.link) : o.link != null)
            return false;
        if (location != null ? !location.equals(o.location) : o.location != null)
            return false;
        if (extras != null ? !extras.equals(o.extras) : o.extras != null)
            return false;
        return recurrenceRule != null ? recurrenceRule.equals(o.recurrenceRule) : o.recurrenceRule == null;

    }

    /**
     * Checks run in a fixed order and stop at the first failure: the id if requested, a present
     * name of at most 20 chars, a positive calendar id, the text limits, day order, offset order,
     * and finally the recurrence rule's own check.
     */
    public void check(boolean checkId) throws CustomCalendarException {
        if (checkId)
            check(id);
        if (StringUtils.isEmpty(name))
            throw new CustomCalendarException("Event name is empty");
        if (name.length() > MAX_NAME_LENGTH)
            throw new CustomCalendarException("Event name is too long");
        if (!CustomCalendar.isDefined(calendarId))
            throw new CustomCalendarException("Calendar is not specified");
        if (description != null && description.length() > MAX_DESCRIPTION_LENGTH)
            throw new CustomCalendarException("Event description is too long");
        if (location != null && location.length() > MAX_LOCATION_LENGTH)
            throw new CustomCalendarException("Event location is too long");
        if (link != null && link.length() > MAX_LINK_LENGTH)
            throw new CustomCalendarException("Event link is too long");
        if (startDayId < 0)
            throw new CustomCalendarException("Event 'start day' is not defined");
        // Endless events skip the day-order test, since their endDayId is 0.
        if (!isEndless() && startDayId > endDayId)
            throw new CustomCalendarException("Event 'start day' is bigger than 'end day'");
        // Offsets are compared on their own, even across different days: start day 10 at
        // 64,800,000 ms with end day 11 at 32,400,000 ms fails here.
        if (startTimeOffs > endTimeOffs)
            throw new CustomCalendarException("Event 'start time' is bigger than 'end time'");
        if (recurrenceRule != null)
            recurrenceRule.check();
    }

    // --------------------- object contract ---------------------

    @Override
    public String toString() {
        return "id:" + id + ", name:" + name;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null before the identity shortcut.
        if (!(o instanceof CustomCalendarEvent))
            return false;
        if (o == this)
            return true;
        CustomCalendarEvent that = (CustomCalendarEvent)o;
        // If either name is non-empty the names alone decide, matching hashCode, which returns the
        // name's hash in that case; StringUtils.equals treats two nulls as equal.
        if (StringUtils.isNotEmpty((name)) || StringUtils.isNotEmpty(that.name))
            return StringUtils.equals(name, that.name);
        // Only when both names are null or empty do the remaining fields decide.
        return equalsBody(that);
    }

    /**
     * A non-empty name decides the hash alone. Otherwise requires non-null timeZone.
     */
    @Override
    public int hashCode() {
        if (StringUtils.isNotEmpty(name))
            return name.hashCode();
        int result;
        result = calendarId;
        // A non-empty name has already returned above, so this always hashes the empty string,
        // which gives 0.
        result = 31 * result + getNotNullName().hashCode();
        result = 31 * result + startDayId;
        result = 31 * result + endDayId;
        // Folds each long offset into an int the way Long.hashCode does.
        result = 31 * result + (int)(startTimeOffs ^ (startTimeOffs >>> 32));
        result = 31 * result + (int)(endTimeOffs ^ (endTimeOffs >>> 32));
        result = 31 * result + timeZone.hashCode();
        result = 31 * result + (allDay ? 1 : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (recurrenceRule != null ? recurrenceRule.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        return result;
    }

    /**
     * Ids of 1 or more count as defined; 0 and negative values do not.
     */
    public static boolean isDefined(int id) {
        return id > 0;
    }

    public static void check(int id) throws CustomCalendarException {
        if (!isDefined(id))
            throw new CustomCalendarException("Event id is not specified");
    }

    /**
     * Returned by the one-argument calculateEventNextTime when no occurrence fits.
     */
    public static final long UNDEFINED_TIME = 0;

    public long calculateEventNextTime(long fromTime) {
        return calculateEventNextTime(fromTime, UNDEFINED_TIME);
    }

    /**
     * Three cases: a non-recurrent event gives its start time; a recurrent endless one gives
     * Long.MAX_VALUE; a recurrent one with an end day gives the last occurrence start found at or
     * before getEndTime, falling back to getStartTime.
     */
    public long getLastEventStart() {
        return isRecurrent() ?
            (isEndless() ? Long.MAX_VALUE : calculateEventPrevTime(getEndTime(), getStartTime())) :
            getStartTime();
    }

    public long calculateEventNextTime(long fromTime, long defaultTime) {
        // A non-recurrent event has a single candidate, its start; a recurrent one asks the
        // pattern built from its rule for the next start from fromTime.
        long nextTime = isRecurrent() ? createTimePattern().nextStartTimeWithOffset(fromTime) : getStartTime();
        // The candidate is kept only inside [fromTime, getEndTime()]; a one-off event starting at
        // 1,000 and queried from 2,000 yields defaultTime.
        return nextTime <= getEndTime() && nextTime >= fromTime ? nextTime : defaultTime;
    }

    public long calculateEventPrevTime(long toTime, long defaultTime) {
        long startTime = getStartTime();
        // The search point is capped at getEndTime, so no occurrence after the event's end is
        // requested.
        long prevTime = isRecurrent() ?
            createTimePattern().previousStartTimeWithOffset(Math.min(toTime, getEndTime())) : startTime;
        // Accepted only inside [getStartTime(), toTime]; otherwise defaultTime is returned.
        return prevTime >= startTime && prevTime <= toTime ? prevTime : defaultTime;
    }

    /**
     * Built anew on each call from a fresh Timing in the event's zone, anchored at the start day
     * and start offset together with the rule.
     */
    private RecurrenceRuleTimePattern createTimePattern() {
        RecurrenceRuleConverter converter = new RecurrenceRuleConverter(new Timing(timeZone), "US");
        return converter.toTimePattern(getStartDayId(), getStartTimeOffs(), recurrenceRule);
    }

    public static class Builder {

        private int id;
        private String name;
        private int calendarId;
        private int startDayId;
        private int endDayId;
        private long startTimeOffs;
        private long endTimeOffs;
        /**
         * Defaults to the local zone, and setTimeZone(null) restores that default, so the setters
         * never leave the zone null.
         */
        private TimeZone timeZone = Timing.LOCAL.getTimeZone();
        private boolean allDay;
        private String location;
        private String description;
        private String link;
        private RecurrenceRule recurrenceRule;
        /**
         * Not stored on the event; the constructor turns it into endDayId 0.
         */
        private boolean endless;
        private String extras;

        private Builder() {
        }

        public Builder copyFrom(CustomCalendarEvent event) {
            id = event.id;
            name = event.name;
            calendarId = event.calendarId;
            startDayId = event.startDayId;
            endDayId = event.endDayId;
            startTimeOffs = event.startTimeOffs;
            endTimeOffs = event.endTimeOffs;
            timeZone = event.timeZone;
            allDay = event.allDay;
            location = event.location;
            description = event.description;
            link = event.link;
            recurrenceRule = event.recurrenceRule;
            // Rebuilds the flag from endDayId, so a copied endless event stays endless.
            endless = event.isEndless();
            extras = event.extras;
            return this;
        }

        public CustomCalendarEvent createEvent() {
            return new CustomCalendarEvent(this);
        }

        public Builder setCalendarId(int calendarId) {
            this.calendarId = calendarId;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setStartDayId(int id) {
            startDayId = id;
            return this;
        }

        public Builder setEndDayId(int id) {
            endDayId = id;
            return this;
        }

        public Builder setStartTimeOffs(long offs) {
            // Clamped into 0..86,399,000 ms, one second short of a day: 90,000,000 becomes
            // 86,399,000 and -5 becomes 0.
            startTimeOffs = Math.max(0, Math.min(DateUtils.MILLIS_PER_DAY - 1000, offs));
            return this;
        }

        public Builder setEndTimeOffs(long offs) {
            // Same clamp as the start offset, so an end offset set here never reaches the full
            // day.
            endTimeOffs = Math.max(0, Math.min(DateUtils.MILLIS_PER_DAY - 1000, offs));
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone != null ? timeZone : Timing.LOCAL.getTimeZone();
            return this;
        }

        public Builder setAllDay(boolean allDay) {
            this.allDay = allDay;
            return this;
        }

        public Builder setLocation(String location) {
            // Empty strings are stored as null, so equalsBody and hashCode treat an empty value
            // and a missing one alike.
            this.location = StringUtils.isNotEmpty(location) ? location : null;
            return this;
        }

        public Builder setDescription(String descr) {
            description = StringUtils.isNotEmpty(descr) ? descr : null;
            return this;
        }

        public Builder setLink(String link) {
            this.link = StringUtils.isNotEmpty(link) ? link : null;
            return this;
        }

        public Builder setRecurrenceRule(@Nullable RecurrenceRule recurrenceRule) {
            this.recurrenceRule = recurrenceRule;
            return this;
        }

        public Builder setEndless(boolean endless) {
            this.endless = endless;
            return this;
        }

        public Builder setExtras(@Nullable String extras) {
            this.extras = extras;
            return this;
        }
    }

}
