/*
 * Part of the trading server stand-in (stubs/server): CustomCalendarManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.CustomCalendarException;
import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;

import java.util.Collection;
import java.util.Map;

/**
 * Answers the custom calendars and their events, which the server keeps while it runs
 * ({@link CustomCalendars}): the data file's and those added since. The data file holds no
 * futures liquidation calendar.
 */
public class CustomCalendarManagementAnswers {
    private final TradingServerStandIn server;

    public CustomCalendarManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Map<CustomCalendar, Collection<CustomCalendarEvent>> getActiveEvents() {
        return server.getCustomCalendars().getActiveEvents();
    }

    public Collection<CustomCalendarEvent> getEvents(int calendarId, int fromDayId, int tillDayId) throws CustomCalendarException {
        return server.getCustomCalendars().getEvents(calendarId, fromDayId, tillDayId);
    }

    public CustomCalendarEvent getCustomCalendarEvent(int eventId) throws CustomCalendarException {
        return server.getCustomCalendars().getEvent(eventId);
    }

    public CustomCalendar getCalendar(int calendarId) throws CustomCalendarException {
        return server.getCustomCalendars().calendar(calendarId);
    }

    public CustomCalendar addCalendar(CustomCalendar calendar) throws CustomCalendarException {
        return server.getCustomCalendars().addCalendar(calendar);
    }

    public void updateCalendar(CustomCalendar calendar) throws CustomCalendarException {
        server.getCustomCalendars().updateCalendar(calendar);
    }

    public void removeCalendar(int calendarId) throws CustomCalendarException {
        server.getCustomCalendars().removeCalendar(calendarId);
    }

    public Collection<CustomCalendarEvent> addEvents(Collection<CustomCalendarEvent> events) throws CustomCalendarException {
        return server.getCustomCalendars().addEvents(events);
    }

    public void updateEvents(Collection<CustomCalendarEvent> events) throws CustomCalendarException {
        server.getCustomCalendars().updateEvents(events);
    }

    public void removeEvents(Collection<Integer> eventIds) {
        server.getCustomCalendars().removeEvents(eventIds);
    }

    public int getFuturesLiquidationCalendarId() {
        return CustomCalendar.ID_NONE;
    }
}
