/*
 * Caches home screen event and exchange summaries for one context and keeps them in step with the
 * server. A null list means unknown or stale. A getter that finds null records what to load in
 * pending state and calls resubscribeLater, and resubscribeNow turns that pending state into
 * requests. Each successful load stores the result, notifies every registered agent and calls
 * resubscribeLater again. Edits are sent as requests whose success schedules a reload. Cache
 * messages from the server mark a list stale after a random delay; agents are then told to read
 * again, and that read starts a new load.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.homescreentab.RequestSourceType;
import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.CacheSubscription;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class HomeScreenWidgetsCentral extends BaseCentral<HomeScreenWidgetsAgent> {

    /**
     * Null sentinel for the event list. Getters compare against it by reference, so any null list
     * counts as unknown, including a null request result, and the next read schedules a reload.
     */
    public final static List<EventSummary> UNKNOWN_OR_STALE_EVENTLIST = null;
    public final static List<ExchangeSummary> UNKNOWN_OR_STALE_EXCHANGELIST = null;

    /**
     * Key under which the instance is stored for a context; lookup reads it back.
     */
    static final PropertyKey<HomeScreenWidgetsCentral> KEY = new PropertyKey<>(HomeScreenWidgetsCentral.class, false);

    @NonNls
    private final static Logging log = Logging.getLogging(HomeScreenWidgetsCentral.class);

    private List<EventSummary> eventSummaryList = UNKNOWN_OR_STALE_EVENTLIST;
    private List<ExchangeSummary> exchangeSummaryList = UNKNOWN_OR_STALE_EXCHANGELIST;
    /**
     * Exchange sources requested since the last resubscribeNow. Being a set, asking twice for one
     * source still yields one request.
     */
    private final Set<RequestSourceType> exchangeSources = new HashSet<>();
    /**
     * Roles requested per segment since the last resubscribeNow. Roles from repeated calls for the
     * same segment are merged into a single request.
     */
    private final Map<Segment, Set<IRoleInfo>> eventsParameters = new HashMap<>();
    /**
     * Set while a load of all events is pending; resubscribeNow clears it after sending the
     * request.
     */
    private boolean allEvents;

    /**
     * One-shot timer for marking the event list stale. While it is non-null a reset is already
     * scheduled, so further resets do nothing until it fires.
     */
    private Timer summaryTimer;
    private Timer exchangeTimer;

    /**
     * Subscribes to both home screen cache ids and routes each message to refresh. The
     * MessageAgent is not kept in a field.
     */
    public HomeScreenWidgetsCentral(ContextDescriptor cd) {
        super(cd, KEY);
        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setCacheSubscription(Arrays.asList(
                new CacheSubscription("HomescreenEventsRefresh", this::refresh),
                new CacheSubscription("HomescreenExchangesRefresh", this::refresh)
        ));
    }

    /**
     * Find HomeScreenWidgetsCentral by ContextDescriptor
     *
     * @param cd context desriptor
     * @return HomeScreenWidgetsCentral
     */
    public static HomeScreenWidgetsCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /**
     * When nothing is cached, this returns null and schedules a load of all events, so callers
     * must handle null and read again after fireEventsUpdated. Otherwise it returns a read-only
     * view of the cached list.
     */
    @Nullable
    public List<EventSummary> getAllEvents() {
        if (eventSummaryList == UNKNOWN_OR_STALE_EVENTLIST) {
            loadEventSummaries();
            return UNKNOWN_OR_STALE_EVENTLIST;
        }
        return Collections.unmodifiableList(eventSummaryList);
    }

    /**
     * segment and roles are used only to schedule a load when nothing is cached; a cached list is
     * not filtered by them. The cached list is replaced by its valid events only, so invalid
     * entries are gone for every later reader as well.
     */
    @Nullable
    public List<EventSummary> getFilteredEvents(Segment segment, Set<IRoleInfo> roles) {
        if (eventSummaryList == UNKNOWN_OR_STALE_EVENTLIST) {
            loadEventSummaries(segment, roles);
            return UNKNOWN_OR_STALE_EVENTLIST;
        }
        eventSummaryList = eventSummaryList.stream()
                .filter(EventSummary::isValidEvent)
                .collect(Collectors.toList());
        return Collections.unmodifiableList(eventSummaryList);
    }

    /**
     * Sends the insert and, on success, reloads all events so the cache picks up the server's
     * version. A failure is only logged and leaves the cache as it was.
     */
    public void addEvent(EventSummary newEvent) {
        new Request(this, cd, HomeTabConfigurationDescriptor.INSERT_EVENT, newEvent)
                .setListener(request -> {
                    if (!request.checkError()) {
                        if (log.debugEnabled()) log.debug("INSERT_EVENT completed");
                        loadEventSummaries();
                    } else {
                        Throwable cancelError = request.getError();
                        log.error("INSERT_EVENT exception", cancelError);
                    }
                }).send();
    }

    /**
     * Same flow as addEvent with the update operation: success reloads all events, failure is
     * logged.
     */
    public void updateEvent(EventSummary editEvent) {
        new Request(this, cd, HomeTabConfigurationDescriptor.UPDATE_EVENT, editEvent)
                .setListener(request -> {
                    if (!request.checkError()) {
                        if (log.debugEnabled()) log.debug("INSERT_EVENT completed");
                        loadEventSummaries();
                    } else {
                        Throwable cancelError = request.getError();
                        log.error("INSERT_EVENT exception", cancelError);
                    }
                }).send();
    }

    /**
     * Searches only the cached list and never triggers a load. It returns empty both when no event
     * has that id and when nothing is cached. With duplicate ids, the first in list order wins.
     */
    public Optional<EventSummary> findEvent(int eventId) {
        if (eventSummaryList == UNKNOWN_OR_STALE_EVENTLIST) {
            return Optional.empty();
        }
        return eventSummaryList.stream()
                .filter(ev -> ev.getId() == eventId)
                .findFirst();
    }

    /**
     * Sends only the event's id; success reloads all events.
     */
    public void deleteEvent(EventSummary deleteEvent) {
        new Request(this, cd, HomeTabConfigurationDescriptor.DELETE_EVENT, deleteEvent.getId())
                .setListener(request -> {
                    if (!request.checkError()) {
                        if (log.debugEnabled()) log.debug("INSERT_EVENT completed");
                        loadEventSummaries();
                    } else {
                        Throwable cancelError = request.getError();
                        log.error("INSERT_EVENT exception", cancelError);
                    }
                }).send();
    }

    /**
     * Sends a request for each pending load and clears each pending set right after sending, so
     * loads asked for inside a callback fall into the next round. Example: two pending exchange
     * sources give two requests, and each success overwrites exchangeSummaryList. The list
     * therefore holds whichever response is handled last, and the same holds for several pending
     * segments.
     */
    @Override
    protected void resubscribeNow() {
        // A full event load passes null for both arguments, unlike the per-segment load below.
        if (allEvents) new Request(this, cd, HomeTabConfigurationDescriptor.LOAD_ALL_EVENTS, null, null)
                .setListener(request -> {
                    if (!request.checkError()) {
                        if (log.debugEnabled()) log.debug("LOAD_ALL_EVENTS completed");
                        eventSummaryList = request.getResult();
                        fireEventListUpdated();
                        resubscribeLater();
                    } else {
                        Throwable cancelError = request.getError();
                        log.error("LOAD_ALL_EVENTS exception", cancelError);
                    }
                }).send();
        allEvents = false;
        for (RequestSourceType source : exchangeSources) {
            new Request(this, cd, HomeTabConfigurationDescriptor.LOAD_ALL_EXCHANGES, source.name())
                    .setListener(request -> {
                        if (!request.checkError()) {
                            if (log.debugEnabled()) log.debug("LOAD_ALL_EXCHANGES completed");
                            exchangeSummaryList = request.getResult();
                            fireExchangeListUpdated();
                            resubscribeLater();
                        } else {
                            Throwable cancelError = request.getError();
                            log.error("LOAD_ALL_EXCHANGES exception", cancelError);
                        }
                    }).send();
        }
        exchangeSources.clear();

        // Sends one request per segment, with the segment and its merged roles as the arguments.
        for (Map.Entry<Segment, Set<IRoleInfo>> e : eventsParameters.entrySet()) {
            new Request(this, cd, HomeTabConfigurationDescriptor.LOAD_ALL_EVENTS, new Object[]{e.getKey(), e.getValue()})
                    .setListener(request -> {
                        if (!request.checkError()) {
                            if (log.debugEnabled()) log.debug("LOAD_ALL_EVENTS completed");
                            eventSummaryList = request.getResult();
                            fireEventListUpdated();
                            resubscribeLater();
                        } else {
                            Throwable cancelError = request.getError();
                            log.error("LOAD_ALL_EVENTS exception", cancelError);
                        }
                    }).send();
        }
        eventsParameters.clear();
    }

    /**
     * Only records the source; the request itself is sent by resubscribeNow.
     */
    public void loadExchangeSummaries(RequestSourceType source) {
        exchangeSources.add(source);
        resubscribeLater();
    }

    /**
     * Marks a full event load as pending. Calling it several times before resubscribeNow still
     * yields one request.
     */
    public void loadEventSummaries() {
        allEvents = true;
        resubscribeLater();
    }

    /**
     * Calls without a segment or with no roles schedule nothing. getFilteredEvents then keeps
     * returning null until some other load fills the list.
     */
    private void loadEventSummaries(Segment segment, Set<IRoleInfo> roles) {
        if (segment == null || roles == null || roles.isEmpty()) return;
        Set<IRoleInfo> r = eventsParameters.computeIfAbsent(segment, s -> new HashSet<>());
        r.addAll(roles);
        resubscribeLater();
    }

    /**
     * Works like getAllEvents: it returns null and schedules a load for the given source when
     * nothing is cached. Otherwise it returns a read-only view of the cached list, whatever source
     * is passed.
     */
    public List<ExchangeSummary> getAllExchanges(RequestSourceType source) {
        if (exchangeSummaryList == UNKNOWN_OR_STALE_EXCHANGELIST) {
            loadExchangeSummaries(source);
            return UNKNOWN_OR_STALE_EXCHANGELIST;
        }
        return Collections.unmodifiableList(exchangeSummaryList);
    }

    /**
     * On success reloads exchanges for the admin GUI source; a failure is only logged.
     */
    public void saveExchange(ExchangeSummary newExchange) {
        new Request(this, cd, HomeTabConfigurationDescriptor.SAVE_EXCHANGE, newExchange)
                .setListener(request -> {
                    if (!request.checkError()) {
                        if (log.debugEnabled()) log.debug("SAVE_EXCHANGE completed");
                        loadExchangeSummaries(RequestSourceType.SOURCE_ADMINGUI);
                    } else {
                        Throwable cancelError = request.getError();
                        log.error("SAVE_EXCHANGE exception", cancelError);
                    }
                }).send();
    }

    /**
     * Same flow as saveExchange with the delete operation.
     */
    public void deleteExchange(ExchangeSummary deleteExchange) {
        new Request(this, cd, HomeTabConfigurationDescriptor.DELETE_EXCHANGE, deleteExchange)
                .setListener(request -> {
                    if (!request.checkError()) {
                        if (log.debugEnabled()) log.debug("DELETE_EXCHANGE completed");
                        loadExchangeSummaries(RequestSourceType.SOURCE_ADMINGUI);
                    } else {
                        Throwable cancelError = request.getError();
                        log.error("DELETE_EXCHANGE exception", cancelError);
                    }
                }).send();
    }

    /**
     * Calls fireEventsUpdated on each agent registered with this central. Agents learn of every
     * change this way, including a reset to stale.
     */
    private void fireEventListUpdated() {
        agents.forEach(HomeScreenWidgetsAgent::fireEventsUpdated);
    }

    private void fireExchangeListUpdated() {
        agents.forEach(HomeScreenWidgetsAgent::fireExchangeListUpdated);
    }

    /**
     * Ignores messages for other cache ids. Any opcode other than 1 resets only the list its cache
     * id names: an events message with opcode 2 resets events and leaves exchanges cached.
     */
    private void refresh(CacheMessage cm) {
        boolean hsEvents = "HomescreenEventsRefresh".equals(cm.getCacheId());
        boolean hsExchanges = "HomescreenExchangesRefresh".equals(cm.getCacheId());
        if (hsEvents || hsExchanges) {
            // opcode 1 resets both lists
            if (1 == cm.getOpcode()) {
                resetEventList();
                resetExchangeList();
            } else {
                if (hsEvents) {
                    resetEventList();
                } else if (hsExchanges) {
                    resetExchangeList();
                }
            }
        }
    }

    /**
     * Schedules the reset rather than performing it. While a timer is pending, further calls are
     * dropped, so a burst of messages yields one reset.
     */
    private void resetEventList() {
        if (summaryTimer == null) {
            // random delay spreads the reload requests over time
            summaryTimer = Threads.createTimer(ThreadLocalRandom.current()
                    .nextInt(100, 300000), a -> {
                // Marking the list stale before notifying means agents that read in response get
                // null and schedule a fresh load.
                eventSummaryList = UNKNOWN_OR_STALE_EVENTLIST;
                fireEventListUpdated();
                summaryTimer.stop();
                // Clearing the field lets the next cache message schedule a new reset.
                summaryTimer = null;
            });
            summaryTimer.setRepeats(false);
            summaryTimer.start();
        }
    }

    /**
     * Uses the same single-pending-timer scheme as resetEventList, applied to exchanges.
     */
    private void resetExchangeList() {
        if (exchangeTimer == null) {
            exchangeTimer = Threads.createTimer(ThreadLocalRandom.current()
                    .nextInt(100, 300000), a -> {
                exchangeSummaryList = UNKNOWN_OR_STALE_EXCHANGELIST;
                fireExchangeListUpdated();
                exchangeTimer.stop();
                exchangeTimer = null;
            });
            exchangeTimer.setRepeats(false);
            exchangeTimer.start();
        }
    }
}
