/*
 * Part of the trading server stand-in (stubs/server): the custom calendars.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.CustomCalendarException;
import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.messages.CustomCalendarMessage;
import com.fenvetro.util.Timing;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The custom calendars every user sees: those of the data file, whose events' days count from the
 * day the server starts, and the calendars and events added while it runs, which keep the next
 * ids. Each change goes to the clients as a custom calendar message.
 */
public class CustomCalendars {
    private final Messages messages;
    private final Map<Integer, CustomCalendar> calendars = new LinkedHashMap<>();
    private final Map<Integer, CustomCalendarEvent> events = new LinkedHashMap<>();
    private int lastCalendarId;
    private int lastEventId;

    public CustomCalendars(StandInData data, Messages messages, long start) {
        this.messages = messages;
        TimeZone zone = TimeZone.getTimeZone(data.server.timeZone);
        int startDay = new Timing(zone).getByTime(start).day_id;
        for (StandInData.CustomCalendar c : data.customCalendars) {
            calendars.put(c.id, CustomCalendar.createBuilder().setId(c.id).setName(c.name).setDescription(c.description)
                .setColor(c.color).setIconName(c.iconName).setVisible(true).createCalendar());
            lastCalendarId = Math.max(lastCalendarId, c.id);
            for (StandInData.CustomEvent e : c.events) {
                events.put(e.id, CustomCalendarEvent.createBuilder().setId(e.id).setCalendarId(c.id).setName(e.name)
                    .setStartDayId(startDay + e.day).setEndDayId(startDay + e.day).setAllDay(e.allDay)
                    .setStartTimeOffs(offset(e.start)).setEndTimeOffs(offset(e.end)).setTimeZone(zone)
                    .setLocation(e.location).setDescription(e.description).setLink(e.link).createEvent());
                lastEventId = Math.max(lastEventId, e.id);
            }
        }
    }

    private static long offset(String time) {
        return time == null ? 0 : LocalTime.parse(time).toSecondOfDay() * 1000L;
    }

    /** Each calendar with all its events. */
    public synchronized Map<CustomCalendar, Collection<CustomCalendarEvent>> getActiveEvents() {
        Map<CustomCalendar, Collection<CustomCalendarEvent>> result = new LinkedHashMap<>();
        for (CustomCalendar calendar : calendars.values())
            result.put(calendar, new ArrayList<>());
        for (CustomCalendarEvent event : events.values())
            result.get(calendars.get(event.getCalendarId())).add(event);
        return result;
    }

    /** The calendar's events that fall on the days given, or a recurrent one that began before. */
    public synchronized List<CustomCalendarEvent> getEvents(int calendarId, int fromDayId, int tillDayId) throws CustomCalendarException {
        calendar(calendarId);
        List<CustomCalendarEvent> result = new ArrayList<>();
        for (CustomCalendarEvent event : events.values())
            if (event.getCalendarId() == calendarId && event.getStartDayId() <= tillDayId
                && (event.isRecurrent() || event.getEndDayId() >= fromDayId))
                result.add(event);
        return result;
    }

    public synchronized CustomCalendarEvent getEvent(int eventId) throws CustomCalendarException {
        CustomCalendarEvent event = events.get(eventId);
        if (event == null)
            throw new CustomCalendarException("No event " + eventId);
        return event;
    }

    public synchronized CustomCalendar calendar(int calendarId) throws CustomCalendarException {
        CustomCalendar calendar = calendars.get(calendarId);
        if (calendar == null)
            throw new CustomCalendarException("No calendar " + calendarId);
        return calendar;
    }

    public CustomCalendar addCalendar(CustomCalendar calendar) throws CustomCalendarException {
        CustomCalendar added;
        synchronized (this) {
            calendar.check(false);
            added = CustomCalendar.createBuilder().copyFrom(calendar).setId(++lastCalendarId).createCalendar();
            calendars.put(added.getId(), added);
        }
        messages.publish(CustomCalendarMessage.updateCalendar(added, new ArrayList<>()));
        return added;
    }

    public void updateCalendar(CustomCalendar calendar) throws CustomCalendarException {
        synchronized (this) {
            calendar.check(true);
            calendar(calendar.getId());
            calendars.put(calendar.getId(), calendar);
        }
        messages.publish(CustomCalendarMessage.updateCalendar(calendar, new ArrayList<>()));
    }

    public void removeCalendar(int calendarId) throws CustomCalendarException {
        CustomCalendar removed;
        List<CustomCalendarEvent> removedEvents = new ArrayList<>();
        synchronized (this) {
            removed = calendar(calendarId);
            calendars.remove(calendarId);
            events.values().removeIf(e -> e.getCalendarId() == calendarId && removedEvents.add(e));
        }
        messages.publish(CustomCalendarMessage.removeCalendar(calendarId, removed, removedEvents));
    }

    /**
     * Adds the events, each checked as the client checks it and given the next id.
     */
    public List<CustomCalendarEvent> addEvents(Collection<CustomCalendarEvent> sent) throws CustomCalendarException {
        List<CustomCalendarEvent> added = new ArrayList<>();
        synchronized (this) {
            for (CustomCalendarEvent event : sent) {
                event.check(false);
                calendar(event.getCalendarId());
            }
            for (CustomCalendarEvent event : sent) {
                CustomCalendarEvent e = CustomCalendarEvent.createBuilder().copyFrom(event).setId(++lastEventId).createEvent();
                events.put(e.getId(), e);
                added.add(e);
            }
        }
        if (!added.isEmpty())
            messages.publish(CustomCalendarMessage.updateEvents(added));
        return added;
    }

    public void updateEvents(Collection<CustomCalendarEvent> changed) throws CustomCalendarException {
        synchronized (this) {
            for (CustomCalendarEvent event : changed) {
                event.check(true);
                getEvent(event.getId());
            }
            for (CustomCalendarEvent event : changed)
                events.put(event.getId(), event);
        }
        if (!changed.isEmpty())
            messages.publish(CustomCalendarMessage.updateEvents(changed));
    }

    public void removeEvents(Collection<Integer> eventIds) {
        List<CustomCalendarEvent> removed = new ArrayList<>();
        synchronized (this) {
            for (int id : eventIds) {
                CustomCalendarEvent event = events.remove(id);
                if (event != null)
                    removed.add(event);
            }
        }
        if (!removed.isEmpty())
            messages.publish(CustomCalendarMessage.removeEvents(removed));
    }
}
