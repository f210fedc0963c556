/*
 * Keeps a client-side copy of custom calendars and their events for one context, and tells every
 * registered agent when it changes. Data arrives by two paths: replies to GET_ACTIVE_EVENTS and
 * GET_EVENTS requests handled in requestCompleted, and CUSTOM_CALENDAR_MANAGEMENT messages
 * received through the MessageAgent set up in the constructor. Both paths write into the calendars
 * map, the activeEvents set and the per-day cachedEvents, then call the matching fire method,
 * which loops over agents. Icons decoded from calendar SVG data go into a static map shared by all
 * instances and are read back by id.
 */
package com.fenvetro.tos.ui.user.centrals.ccalendar;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.invoker.beans.CustomCalendarManagementDescriptor;
import com.fenvetro.tos.messages.CustomCalendarMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.util.LRUCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CustomCalendarCentral class handles {@link MessageCategory#CUSTOM_CALENDAR_MANAGEMENT} type
 * messages
 *
 */
public final class CustomCalendarCentral extends BaseCentral<CustomCalendarAgent>
        implements MessageListener, RequestListener<Request> {
    /**
     * Static, so an icon decoded by any central is visible to all of them; this class only adds or
     * replaces entries and never removes them.
     */
    private static final Map<Integer, Icon> CALENDAR_ID_TO_ICON_MAP = new HashMap<>();

    public static final PropertyKey<CustomCalendarCentral> KEY =
            new PropertyKey<>(CustomCalendarCentral.class, false);

    /**
     * Current calendars by id; each GET_ACTIVE_EVENTS reply rebuilds the map wholly, and messages
     * patch it.
     */
    private final Map<Integer, CustomCalendar> calendars = new HashMap<>();
    private final Set<CustomCalendarEvent> activeEvents = new HashSet<>();

    /**
     * Per-day event cache: the key is the day id sent as the second GET_EVENTS parameter, and the
     * value groups that day's events by calendar id.
     */
    @NonNls
    private final LRUCache<Integer, Map<Integer, List<CustomCalendarEvent>>> cachedEvents =
            new LRUCache<>("CustomCalendarCentral.cachedEvents", 6);
    private final CustomCalendarIconProvider iconProvider;

    public CustomCalendarCentral(@NotNull ContextDescriptor cd, @NotNull CustomCalendarIconProvider iconProvider) {
        super(cd, KEY);
        this.iconProvider = iconProvider;
        registerMessageAgent();
        // The callback ignores its argument and asks for active events again, which rebuilds
        // calendars and activeEvents.
        cd.addListener(agentsKey, key -> {
            requestActiveEvents();
        });
    }

    @NotNull
    CustomCalendarIconProvider getIconProvider() {
        return iconProvider;
    }

    private void registerMessageAgent() {
        // The message agent is not kept in a field; setListener(this) routes its messages to
        // messageReceived.
        MessageAgent agent = new MessageAgent(cd);
        agent.setSubscription(MessageCategory.CUSTOM_CALENDAR_MANAGEMENT);
        agent.setListener(this);
    }

    private void onGetActiveEvents(Map<CustomCalendar, Collection<CustomCalendarEvent>> events) {
        // Both collections are cleared first, so calendars and events missing from the reply are
        // dropped; entries with a null calendar key are skipped.
        calendars.clear();
        activeEvents.clear();
        events.entrySet().stream()
                .filter(entry -> entry.getKey() != null)
                .forEach((entry) -> {
            calendars.put(entry.getKey().getId(), entry.getKey());
            activeEvents.addAll(entry.getValue());
        });

        // Icons are decoded after the map is filled, so agents notified below already find them by
        // id.
        processCalendarCustomIcons(calendars.values());

        fireUpdateCalendars();
        fireUpdateActiveEvents(Collections.unmodifiableSet(activeEvents));
        fireUpdateCalendars();
    }

    private void processCalendarCustomIcons(Collection<CustomCalendar> calendars) {
        for (CustomCalendar calendar : calendars) {
            // Eternal calendars and calendars without SVG data get no map entry; a failed decode
            // stores the default icon under the id.
            if (!calendar.isEternal() && calendar.getSvgIcon() != null) {
                Icon icon = iconProvider.getSvgIcon(calendar.getSvgIcon());
                if (icon == null) {
                    icon = iconProvider.getDefaultIcon();
                }

                CALENDAR_ID_TO_ICON_MAP.put(calendar.getId(), icon);
            }
        }
    }

    private void onGetEventsRequest(int dayId, Collection<CustomCalendarEvent> events) {
        // For example, events a and b of calendar 3 and event c of calendar 5 give {3=[a, b],
        // 5=[c]}.
        Map<Integer, List<CustomCalendarEvent>> map = events.stream().collect(Collectors.groupingBy(CustomCalendarEvent::getCalendarId));
        // Copies of these events already in activeEvents or in earlier cached days are replaced
        // before this day's map is stored.
        events.forEach(this::updateEvent);
        cachedEvents.put(dayId, map);
        fireUpdateEvents(events);
    }

    private void fireUpdateEvents(Collection<CustomCalendarEvent> events) {
        agents.forEach(agent -> agent.fireUpdateEvents(events));
    }

    private void fireUpdateActiveEvents(Collection<CustomCalendarEvent> events) {
        agents.forEach(agent -> agent.fireUpdateActiveEvents(events));
    }

    private void fireUpdateCalendars() {
        agents.forEach(CustomCalendarAgent::fireUpdateCalendars);
    }

    private void fireCalendarRemoved(int id) {
        agents.forEach(agent -> agent.removeCalendar(id));
    }

    private void fireCalendarUpdate(CustomCalendar calendar) {
        agents.forEach(agent -> agent.updateCalendar(calendar));
    }

    Collection<CustomCalendar> getCalendars() {
        // Returns a copied set, so later changes to the map do not show in it; an empty map gives
        // the shared empty set.
        return calendars.isEmpty()
                ? Collections.emptySet()
                : Collections.unmodifiableSet(new HashSet<>(calendars.values()));
    }

    private void onCustomCalendarMessage(CustomCalendarMessage message) {
        if (message.isRemove()) {
            // A remove message with calendar id 0 removes the listed events instead of a whole
            // calendar.
            if (message.getCalendarId() != 0) {
                removeCalendar(message.getCalendarId());
            } else {
                removeEvents(message.getEvents());
            }
        } else {
            Optional<CustomCalendar> ccOptional = message.getCalendar();
            // The calendar is stored and its icon decoded before agents hear of the update, so
            // their getCalendar and icon calls already see it.
            ccOptional.ifPresent(this::updateCalendar);
            ccOptional.ifPresent(this::fireCalendarUpdate);
            updateEvents(message.getEvents());
        }
    }

    private void updateEvents(Collection<CustomCalendarEvent> events) {
        // Empty input sends no notification.
        if (CollectionUtils.isEmpty(events)) return;

        events.forEach(this::updateEvent);
        // Agents get only the changed events, not the whole active set.
        fireUpdateActiveEvents(events);
    }

    private void removeEvents(Collection<CustomCalendarEvent> events) {
        if (CollectionUtils.isEmpty(events)) return;

        // Each event is matched by id, so stored copies are removed even when they are not the
        // same objects.
        events.forEach(event -> removeEvent(event.getId()));
        fireRemoveEvent(events);
    }

    private void fireRemoveEvent(Collection<CustomCalendarEvent> events) {
        if (CollectionUtils.isNotEmpty(events)) {
            agents.forEach(agent -> agent.fireRemoveEvents(events));
        }
    }


    private void updateCalendar(CustomCalendar calendar) {
        if (calendar == null) return;

        calendars.put(calendar.getId(), calendar);

        processCalendarCustomIcons(Collections.singletonList(calendar));
    }

    private void removeCalendar(int id) {
        if (!CustomCalendar.isDefined(id)) return;

        // Events are dropped even when the id is not a known calendar; agents are told only when a
        // calendar was actually removed.
        removeCalendarEvents(id);
        if (calendars.remove(id) != null) fireCalendarRemoved(id);
    }

    private void removeCalendarEvents(int id) {
        activeEvents.removeIf(e -> e.getCalendarId() == id);
        cachedEvents.values().stream()
                .filter(entry -> entry.containsKey(id))
                .forEach(entry -> entry.remove(id));
    }

    @Nullable
    private CustomCalendarEvent removeEvent(int id) {
        // Removes at most one match; the break ends the loop right after the removal, so iteration
        // does not go on over the changed set.
        for (CustomCalendarEvent event : activeEvents) {
            if (event.getId() == id) {
                activeEvents.remove(event);
                break;
            }
        }

        // Stops at the first cached match across all days and returns it; null means no cached
        // copy was found, even if one was removed from activeEvents.
        for (Map<Integer, List<CustomCalendarEvent>> entry : cachedEvents.values()) {
            for (List<CustomCalendarEvent> events : entry.values()) {
                for (CustomCalendarEvent event : events) {
                    if (event.getId() != id) continue;
                    events.remove(event);
                    return event;
                }
            }
        }

        return null;
    }

    private void updateEvent(CustomCalendarEvent event) {
        // Only events already present by id are replaced; an unknown event is added neither to
        // activeEvents nor to the cache.
        for (CustomCalendarEvent evt : activeEvents) {
            if (evt.getId() == event.getId()) {
                activeEvents.remove(evt);
                activeEvents.add(event);
                break;
            }
        }

        for (Map<Integer, List<CustomCalendarEvent>> entry : cachedEvents.values()) {
            for (List<CustomCalendarEvent> events : entry.values()) {
                for (CustomCalendarEvent evt : events) {
                    if (evt.getId() != event.getId()) continue;
                    events.remove(evt);
                    events.add(event);
                    break;
                }
            }
        }
    }

    public Optional<CustomCalendar> getCalendar(int id) {
        // Optional.ofNullable also covers a key mapped to null.
        return calendars.containsKey(id) ? Optional.ofNullable(calendars.get(id)) : Optional.empty();
    }

    private void requestActiveEvents() {
        new Request(this, cd, CustomCalendarManagementDescriptor.GET_ACTIVE_EVENTS)
                .setListener(this)
                .send();
    }

    public void requestCompleted(Request request) {
        // When checkError reports an error, the current state is left as it was.
        if (request.checkError()) {
            return;
        }

        if (request.getMethod() == CustomCalendarManagementDescriptor.GET_ACTIVE_EVENTS) {
            // The result is cast unchecked to the map type that onGetActiveEvents expects.
            onGetActiveEvents((Map<CustomCalendar, Collection<CustomCalendarEvent>>) request.getResult());
        } else if (request.getMethod() == CustomCalendarManagementDescriptor.GET_EVENTS) {
            onGetEventsRequest((Integer) request.getParams()[1], (Collection<CustomCalendarEvent>) request.getResult());
        }
    }

    public void messageReceived(MessageBase message) {
        // Messages are handled only while agentsKey reads true for this context.
        if (message instanceof CustomCalendarMessage && agentsKey.getValue(cd)) {
            onCustomCalendarMessage((CustomCalendarMessage) message);
        }
    }

    public Icon getIconForCalendar(int id) {
        // Returns null for calendars whose SVG icon was never decoded.
        return CALENDAR_ID_TO_ICON_MAP.get(id);
    }

    public CompletionStage<? extends Collection<CustomCalendarEvent>> requestCalendarEvents(int calendarId) {
        // Served from memory when the calendar has at least one active event. Otherwise all active
        // events are fetched, stored and then filtered, so a calendar with no active events
        // triggers a fetch on every call.
        List<CustomCalendarEvent> resultEvents = activeEvents.stream()
                .filter(event -> event.getCalendarId() == calendarId)
                .collect(Collectors.toList());

        if (!resultEvents.isEmpty()) {
            return CompletableFuture.completedFuture(resultEvents);
        }

        // Going through onGetActiveEvents also notifies every agent; on failure the stage
        // completes with null instead of exceptionally.
        return Request.send(cd, CustomCalendarManagementDescriptor.GET_ACTIVE_EVENTS)
                .thenApply(calendarsMap -> {
                    onGetActiveEvents((Map<CustomCalendar, Collection<CustomCalendarEvent>>) calendarsMap);
                    return activeEvents.stream()
                            .filter(event -> event.getCalendarId() == calendarId)
                            .collect(Collectors.toList());
                })
                .exceptionally(throwable -> null);
    }

    public CompletionStage<? extends Collection<CustomCalendar>> requestEventCalendars() {
        // Any stored calendar answers from memory; only an empty map causes a GET_ACTIVE_EVENTS
        // round trip, which also rebuilds state and notifies agents.
        if (!calendars.isEmpty()) {
            return CompletableFuture.completedFuture(new ArrayList<>(calendars.values()));
        }

        return Request.send(cd, CustomCalendarManagementDescriptor.GET_ACTIVE_EVENTS)
                .thenApply(calendarsMap -> {
                    onGetActiveEvents((Map<CustomCalendar, Collection<CustomCalendarEvent>>) calendarsMap);
                    return new ArrayList<>(calendars.values());
                })
                .exceptionally(throwable -> null);
    }
}
