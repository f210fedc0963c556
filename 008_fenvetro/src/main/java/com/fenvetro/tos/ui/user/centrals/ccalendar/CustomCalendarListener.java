/*
 * Receives the calendar and event changes that CustomCalendarAgent forwards; every method defaults
 * to doing nothing, so an implementer overrides only the notifications it needs, as the agent's
 * single-argument constructor does with none.
 */
package com.fenvetro.tos.ui.user.centrals.ccalendar;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;

import java.util.Collection;

public interface CustomCalendarListener {

    default void updateCalendars(Collection<CustomCalendar> calendars) {

    }

    default void removeCalendar(int id) {

    }

    default void updateCalendar(CustomCalendar calendar) {

    }

    default void updateActiveEvents(Collection<CustomCalendarEvent> events) {

    }

    default void removeEvents(Collection<CustomCalendarEvent> events) {

    }

    default void updateCalendarEvents(Collection<CustomCalendarEvent> events) {

    }
}
