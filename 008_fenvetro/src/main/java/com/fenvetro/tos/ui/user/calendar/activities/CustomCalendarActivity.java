/*
 * Activity for a custom calendar event. It spans from a given start to the event's end time in the
 * event's time zone, and its category is the one keyed by the owning calendar. Recurrent events
 * get a CustomCalendarEventRecurrence, which drives getRangeOccure. getNextOccure then takes the
 * first listed start, or 0 when there is none. The copy constructor re-creates an activity at
 * another start with the same event and category key.
 */
package com.fenvetro.tos.ui.user.calendar.activities;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.ui.user.calendar.CustomCalendarEventRecurrence;
import com.fenvetro.tos.util.CollectionUtils;
import com.miginfocom.util.dates.DateRangeI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CustomCalendarActivity extends CalendarActivity {
    private static final long serialVersionUID = 1022238631683993460L;
    private final int eventId;
    private final String eventName;

    public CustomCalendarActivity(CustomCalendarEvent event, CustomCalendar calendar) {
        // The CustomCalendar becomes the external key used to look up the category.
        this(event.getStartTime(), event, calendar);
    }

    public CustomCalendarActivity(long start, CustomCalendarActivity original) {
        // Reuses the original's event and category key, so only the start changes.
        this(start, (CustomCalendarEvent) original.event, original.getCategory().getExternalKey());
    }

    private CustomCalendarActivity(long start, CustomCalendarEvent event, Object externalKey) {
        // The end is the event's end time rather than start plus duration, so for a recurrent
        // event the span covers the whole series.
        super(start, event.getEndTime(), event.getTimeZone(), event, externalKey, event.getName(), event.isAllDay());
        this.eventId = event.getId();
        this.eventName = event.getName();
        if (event.isRecurrent()) {
            setRecurrence(new CustomCalendarEventRecurrence(event));
        }
        setDescription(event.getDescription());
    }

    /**
     * A null range yields just the start. A recurrent event yields the start of each occurrence
     * range. Otherwise the base class returns either start or 0, and toTimeList drops the 0.
     */
    public List<Long> getRangeOccure(final DateRangeI range) {
        if (range == null) {
            return toTimeList(start);
        }
        if (isRecurrent()) {
            return toTimeList(getRecurrence().getDateRanges(getBaseDateRange(), range, true));
        } else {
            return toTimeList(super.getNextOccure(range));
        }
    }

    public int getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public CustomCalendarEvent getObject() {
        return (CustomCalendarEvent) event;
    }

    @Override
    public long getNextOccure(DateRangeI base_range) {
        final List<Long> timeList = getRangeOccure(base_range);
        return timeList.isEmpty() ? 0 : timeList.get(0);
    }

    @Override
    public String toString() {
        return getSymbol();
    }

    /**
     * Values of 0 or less give an empty list, matching the 0 returned for no occurrence.
     */
    private static List<Long> toTimeList(final long time) {
        return time <= 0 ? Collections.<Long>emptyList() : Collections.singletonList(time);
    }

    /**
     * Keeps each range's start, in the order the recurrence produced them, in an unmodifiable
     * list.
     */
    private static List<Long> toTimeList(final List<DateRangeI> ranges) {
        if (CollectionUtils.isEmpty(ranges)) {
            return Collections.emptyList();
        }
        List<Long> days = new ArrayList<>(ranges.size());
        for (DateRangeI range : ranges) {
            days.add(range.getStartMillis());
        }
        return Collections.unmodifiableList(days);
    }

    @Override
    public int hashCode() {
        // Mixes category, symbol, start, end, event and all-day flag.
        int result = 31;
        result = 31 * result + (getCategory() != null ? getCategory().hashCode() : 0);
        result = 31 * result + (getSymbol() != null ? getSymbol().hashCode() : 0);
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + (event != null ? event.hashCode() : 0);
        result = 31 * result + (isAllDay() ? 1 : 0);
        return result;
    }

    @Override
    public void accept(final CalendarActivityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // Only another CustomCalendarActivity can be equal; the comparison is then delegated to
        // compareTo.
        if (!(obj instanceof CustomCalendarActivity))
            return false;
        return compareTo(obj) == 0;
    }
}
