/*
 * Builds change notices for custom calendars and their events. Four static factories choose
 * between removing or updating either a whole calendar or loose events. Each factory returns null
 * when there is nothing valid to send, so callers must check the result. Readers then use the
 * stored calendar id and the remove flag to tell a calendar removal from an event removal.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collection;
import java.util.Optional;

public final class CustomCalendarMessage extends MessageBase {
    private static final long serialVersionUID = -2711411824315887091L;

    private final int id;
    private final CustomCalendar calendar;
    private final Collection<CustomCalendarEvent> events;
    private final boolean remove;

    public static CustomCalendarMessage removeCalendar(int id, CustomCalendar calendar, Collection<CustomCalendarEvent> events) {
        // When CustomCalendar.isDefined rejects the id, no message is built and the method returns
        // null.
        if (CustomCalendar.isDefined(id)) {
            return new CustomCalendarMessage(id, calendar, events, true);
        }
        return null;
    }

    public static CustomCalendarMessage updateCalendar(CustomCalendar calendar, Collection<CustomCalendarEvent> events) {
        // A null calendar, or one whose id isDefined rejects, gives null. The 0 passed below is
        // replaced by the calendar's own id.
        if (calendar != null && CustomCalendar.isDefined(calendar.getId())) {
            return new CustomCalendarMessage(0, calendar, events, false);
        }
        return null;
    }

    public static CustomCalendarMessage removeEvents(Collection<CustomCalendarEvent> events) {
        // Null or empty event collections give null. Otherwise the id stays 0, which marks the
        // message as event-only.
        if (CollectionUtils.isEmpty(events)) {
            return null;
        }
        return new CustomCalendarMessage(0, null, events, true);
    }

    public static CustomCalendarMessage updateEvents(Collection<CustomCalendarEvent> events) {
        if (CollectionUtils.isEmpty(events)) {
            return null;
        }
        return new CustomCalendarMessage(0, null, events, false);
    }

    private CustomCalendarMessage(int id, CustomCalendar calendar, Collection<CustomCalendarEvent> events, boolean remove) {
        // A non-null calendar always overrides the id argument. removeCalendar(5, null, events)
        // stores 5, while a calendar with id 7 stores 7 whatever id was passed.
        this.id = (calendar != null) ? calendar.getId() : id;
        this.calendar = calendar;
        this.events = events;
        this.remove = remove;
    }

    public boolean isRemove() {
        return remove;
    }

    public Optional<CustomCalendar> getCalendar() {
        return Optional.ofNullable(calendar);
    }

    /**
     * @return custom calendar id or 0 if custom calendar wasn't added, updated or removed
     */
    public int getCalendarId() {
        return id;
    }

    public Collection<CustomCalendarEvent> getEvents() {
        return events;
    }

    public boolean wasCalendarRemoved() {
        // Example: removeCalendar(5, null, events) gives remove=true and id=5, so this returns
        // true.
        return isRemove() && id != 0;
    }

    public boolean wereCalendarEventsRemoved() {
        // Example: removeEvents(events) gives remove=true and id=0, so this returns true and
        // wasCalendarRemoved returns false.
        return isRemove() && id == 0;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.CUSTOM_CALENDAR_MANAGEMENT;
    }

    @Override
    public String toString() {
        return "CustomCalendarMessage(calendar:" + calendar + ", total events:" + events.size() + ", " + (remove ? "to remove" : "to update") + ")";
    }

}
