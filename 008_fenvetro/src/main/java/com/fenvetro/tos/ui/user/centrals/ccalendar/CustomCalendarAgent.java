/*
 * Gives UI code a per-context view of the custom calendars held by the CustomCalendarCentral
 * registered under its key. It also passes that central's change notifications on to one
 * CustomCalendarListener. Reads and loads go to the central field inherited from BaseAgent; while
 * that field is null, each read answers with an empty collection, an empty Optional, an already
 * completed empty future or a null icon. The fire, update and remove methods only forward to the
 * listener, and the central calls them on each of its agents.
 */
package com.fenvetro.tos.ui.user.centrals.ccalendar;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * CustomCalendarAgent class gives access to custom calendars,
 * their events and icons
 *
 */
public final class CustomCalendarAgent extends BaseAgent<CustomCalendarCentral> {

    @NotNull
    private final CustomCalendarListener listener;

    /**
     * Uses a listener whose methods all do nothing, so the agent can serve reads and loads alone.
     */
    public CustomCalendarAgent(ContextDescriptor cd) {
        this(cd, new CustomCalendarListener() {
        });
    }

    public CustomCalendarAgent(ContextDescriptor cd, @NotNull CustomCalendarListener listener) {
        super(cd, CustomCalendarCentral.KEY);
        this.listener = listener;
    }

    public Collection<CustomCalendar> getCalendars() {
        return central != null ? central.getCalendars() : Collections.emptyList();
    }

    public void fireUpdateCalendars() {
        // Pushes a fresh snapshot taken from the central, or an empty list when there is no
        // central, rather than a collection passed in.
        listener.updateCalendars(getCalendars());
    }

    public void removeCalendar(int id) {
        listener.removeCalendar(id);
    }

    public void updateCalendar(CustomCalendar calendar) {
        listener.updateCalendar(calendar);
    }

    public void fireUpdateActiveEvents(Collection<CustomCalendarEvent> events) {
        listener.updateActiveEvents(events);
    }

    public void fireRemoveEvents(Collection<CustomCalendarEvent> events) {
        listener.removeEvents(events);
    }

    public void fireUpdateEvents(Collection<CustomCalendarEvent> events) {
        listener.updateCalendarEvents(events);
    }

    public Optional<CustomCalendar> getCalendar(int id) {
        return central != null ? central.getCalendar(id) : Optional.empty();
    }

    public Icon getIconForCalendar(CustomCalendar calendar) {
        if (central == null) return null;
        CustomCalendarIconProvider iconProvider = central.getIconProvider();
        // Lookup order is the icon named by the calendar, then the icon decoded from its SVG data
        // and stored under its id, then the provider default. For example, an unknown name and no
        // decoded icon yield the default.
        Icon icon = iconProvider.getIconByName(calendar.getIconName());
        if (icon == null) {
            icon = central.getIconForCalendar(calendar.getId());
        }

        return icon != null ? icon : iconProvider.getDefaultIcon();
    }

    public CompletionStage<? extends Collection<CustomCalendarEvent>> loadEvents(int calendarId) {
        return central != null ? central.requestCalendarEvents(calendarId) : CompletableFuture.completedFuture(Collections.emptyList());
    }

    public CompletionStage<? extends Collection<CustomCalendar>> loadCalendars() {
        return central != null ? central.requestEventCalendars() : CompletableFuture.completedFuture(Collections.emptyList());
    }

}
