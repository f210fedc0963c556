/*
 * Holds the events for a countdown widget and decides which one is current. processUpdateEvents
 * pulls a list from the HomeScreenWidgetsAgent and setEventList stores it in an id-keyed map,
 * keeps or replaces the current event, and refreshes the event panel and then the preference
 * panel, so both must be set before events arrive. Timer callbacks move the display state from
 * waiting, to about to happen, to happened. The chosen event id is saved to and restored from
 * config, with 0 meaning automatic selection, and time zone changes reformat the displayed date.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil;

import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsAgent;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsListener;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.timer.EventNotifyListener;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * The model for the time left until widget
 * This model holds the current selected event, as well as the list of events
 */
class EventListModel implements HomeScreenWidgetsListener, Configurable, EventNotifyListener {

    public EventListModel(ContextDescriptor cd) {
        this.cd = cd;
        // current is still null here, so if the listener fires at once, updateDisplay returns
        // without touching the panels, which are not set yet.
        listenForTimeZone(true);
        agent = new HomeScreenWidgetsAgent(cd);
        agent.setListener(this);
    }

    void dispose() {
        // Detaches the time zone listener that the constructor added.
        listenForTimeZone(false);
    }

    void setEventPanel(EventPanel eventPanel) {
        this.eventPanel = eventPanel;
        // Also gives the panel a back reference, so it can read this model.
        eventPanel.setModel(this);
    }

        EventSummary getCurrentEvent() {
        return current;
    }

    void setPreferencePanel(PreferencePanel preferencePanel) {
        this.preferencePanel = preferencePanel;
    }

       List<EventSummary> getEventList() {
        // Returns a copy in the map's order, which is the order of the last list, so callers can
        // change it freely.
        return new ArrayList<>(eventMap.values());
    }

    boolean isAutomaticMode() {
        return automaticMode;
    }

    @NotNull
    String getCurrentEventName() {
        return (current != null && current.getName() != null) ? current.getName() : "";
    }

    boolean isModelInError() {
        // Only NYSE holidays count as errors, and only when the event has no time (0) or is more
        // than 99 days away. 99 days is 8,553,600,000 ms, so an event 100 days away is an error.
        return (current != null && current.isNYSEHoliday() &&
                (current.getEventTime() == 0 || current.getTimeLeftInMillis() > MILLISECONDS_DAY*99));
    }

    @NotNull
    String getCurrentEventDisplayTime() {
        // Uses the shared DATE_FORMAT, which timeZoneChanged sets to the user's current zone.
        if (current != null) return DATE_FORMAT.format(current.getEventDate());
        else return "";
    }

    long getTargetTime() {
        return (current == null) ? 0 : current.getEventTime();
    }

    @NotNull 
    String getMoreInfoURLString() {
        if (current == null || Util.isEmpty(current.getEventURL())) return "";
        String url = current.getEventURL().trim();
        if (!url.contains("://"))
            url = "https://" + url;
        return url;
    }

    EventState getEventState() {
        // Before any event sets the state, this reports WAITING_TO_HAPPEN.
        return (this.displayEventState != null) ? this.displayEventState : EventState.WAITING_TO_HAPPEN;
    }

    com.fenvetro.tos.data.AlertData createAlarmData() {
        // Requires a current event, because its name and time are read without a null check. The
        // alert fires at the event time in the user's time zone, and its start day comes from that
        // zone's Timing.
        com.fenvetro.tos.data.AlertData alarmData = new com.fenvetro.tos.data.AlertData();
        alarmData.setField(AlertField.TIME);
        alarmData.setNotificationText(current.getName());
        alarmData.setScheduledTime(current.getEventTime());
        TimeZone timeZone = TimeZoneManager.getCurrentTimeZone(cd);
        alarmData.setTimeZone(timeZone);
        Timing timing = TimeDef.getTiming(timeZone);
        alarmData.setStartDay(timing.getByTime(current.getEventTime()).day_id);
        return alarmData;
    }

    void setCurrentEvent(EventSummary event) {
        // Choosing the AUTOMATIC_EVENT entry switches on automatic mode. event must not be null,
        // because equals is called on it.
        automaticMode = event.equals(PreferencePanel.AUTOMATIC_EVENT);
        if (automaticMode) updateCurrent(findAutomaticSelection());
        else updateCurrent(event);
    }

    void setEventList(List<EventSummary> eventList) {
        // The map is rebuilt on each list. For duplicate ids, the last event wins but keeps the
        // first one's position.
        eventMap = new LinkedHashMap<>();
        eventList.forEach(ev -> eventMap.put(ev.getId(), ev));
        // Swaps in the fresh instance that has the same id. If the current event is gone and was
        // still in the future, selection goes back to automatic; a missing past event stays
        // current.
        final EventSummary findCurrent = (current == null) ? null : eventMap.get(current.getId());
        if (findCurrent != null) current = findCurrent;
        else if (current != null) {
            if (current.isFutureEvent()) // a missing future event switches back to automatic selection
                automaticMode = true;
        }
        if (automaticMode && !eventList.isEmpty()) {
            // Automatic mode takes list index 0 whatever its time. An empty list keeps the old
            // current event.
            current = eventList.get(0);
        }
        updateDisplay();
        preferencePanel.updateModel(this);
    }

    private void updateDisplay() {
        // Does nothing with no current event. An event in error keeps its previous state but the
        // panel still refreshes.
        if (current == null) return;
        if (!isModelInError()) {
            initializeEventState();
        }
        eventPanel.updateEvent();
    }

    private void listenForTimeZone(boolean listen) {
        if (listen) cd.addAndFireListener(TimeZoneManager.CURRENT_TIMEZONE, timeListener);
        else cd.removeListener(TimeZoneManager.CURRENT_TIMEZONE, timeListener);
    }

    private void timeZoneChanged() {
        TimeZone currentTimeZone = TimeZoneManager.getCurrentTimeZone(cd);
        if (currentTimeZone != null) {
            // DATE_FORMAT is static, so this zone applies to the date display of every instance.
            DATE_FORMAT.setTimeZone(currentTimeZone);
            updateDisplay();
        }
    }

    @Override
    public void notifyEdgeEvent() {
        // The hour before the event has started
        if (displayEventState == EventState.WAITING_TO_HAPPEN) {
            displayEventState = EventState.ABOUT_TO_HAPPEN;
            eventPanel.updateDisplay();
        }
    }
    
    @Override
    public void notifyStartEvent() {
        // The event has now started
        if (displayEventState == EventState.ABOUT_TO_HAPPEN) {
            displayEventState = EventState.HAPPENED;
            eventPanel.updateDisplay();
        }
    }

    @Override
    public void notifyEndEvent() {
        // A manual selection stays current after its event ends.
        if (automaticMode) updateCurrent(findAutomaticSelection());
    }

    @Override
    public void loadConfiguration(com.fenvetro.tos.ui.user.config.Preferences node) {
        com.fenvetro.tos.ui.user.config.Preferences timeLeftUntilNode = node.node("TimeLeftUntil");
        // The id is only stored here. setEventFromConfig applies it when events are present, or
        // else processUpdateEvents applies it later.
        savedConfigId = timeLeftUntilNode.get(CURRENT_TIME_LEFT_UNTIL_KEY);
        automaticMode = true; // until proven otherwise.
        setEventFromConfig();
    }

    private void setEventFromConfig() {
        // -1 means nothing is pending. An id of 0 keeps automatic mode. The reset to -1 makes the
        // saved choice apply only once, and an id no longer in the map makes current null.
        if (eventMap.isEmpty() || savedConfigId == -1) return;
        if (savedConfigId != 0) {
            automaticMode = false;
            updateCurrent(eventMap.get(savedConfigId));
            preferencePanel.setSelected(this);
        }
        savedConfigId = -1;
    }

    @Override
    public void storeConfiguration(com.fenvetro.tos.ui.user.config.Preferences node) {
        // Stores 0 for automatic mode or for no event, which restore reads as automatic.
        int eventId = (automaticMode || current == null) ? 0: current.getId();
        com.fenvetro.tos.ui.user.config.Preferences timeLeftUntilNode = node.node("TimeLeftUntil");
        node.clear();
        timeLeftUntilNode.put(CURRENT_TIME_LEFT_UNTIL_KEY, eventId);
    }
    
    private EventSummary findAutomaticSelection() {
        Map<Integer, EventSummary> filteredMap = new LinkedHashMap<>();
        // Keeps events whose time left plus five minutes is above zero. For example, -4 min gives
        // +1 and the event is kept, while -6 min gives -1 and it is dropped. The first one kept,
        // in map order, is chosen.
        eventMap.keySet().stream().
                filter(evKey -> eventMap.get(evKey).getTimeLeftInMillis() + 
                        5 * MILLISECONDS_MINUTE > 0).
                forEach(evKey -> filteredMap.put(evKey, eventMap.get(evKey)));
        // When no event qualifies, this asks the agent for a fresh list, yet this call still
        // returns null.
        if (filteredMap.isEmpty()) processUpdateEvents();
        return (filteredMap.isEmpty()) ? null : filteredMap.entrySet().iterator().next().getValue();
    }

    private void updateCurrent(EventSummary newValue) {
        // Compares by identity, so the same instance does not reset the state. null clears current
        // without a panel refresh.
        if (current == newValue) return;
        current = newValue;
        if (current != null) {
            initializeEventState();
            eventPanel.updateEvent();
        }
    }

    private void initializeEventState() {
        long timeLeftInMillis = current.getTimeLeftInMillis();
        // Example: 90 min left is WAITING_TO_HAPPEN, 30 min or exactly one hour is
        // ABOUT_TO_HAPPEN, and 0 or less is HAPPENED.
        if (timeLeftInMillis > MILLISECONDS_HOUR) {
            displayEventState = EventState.WAITING_TO_HAPPEN;
        } else if (timeLeftInMillis > 0 && timeLeftInMillis <= MILLISECONDS_HOUR) {
            displayEventState = EventState.ABOUT_TO_HAPPEN;
        } else {
            displayEventState = EventState.HAPPENED;
        }
    }
    
    // process the update handler for Events
    public void processUpdateEvents() {
        List<EventSummary> eventList = agent.getEvents();
        // The stale marker is compared by identity. A saved config can still apply when an earlier
        // list already filled the map.
        if (eventList != HomeScreenWidgetsCentral.UNKNOWN_OR_STALE_EVENTLIST) {
            setEventList(eventList);
        }
        setEventFromConfig();
    }

    private final com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsAgent agent;
    /**
     * Empty until the first list, so setEventFromConfig returns early and keeps the saved id
     * pending.
     */
    private Map<Integer, EventSummary> eventMap = Collections.emptyMap();
    private EventSummary current;
    private int savedConfigId = -1;
    private boolean automaticMode = true;
    private EventState displayEventState; 
    private EventPanel eventPanel;
    private PreferencePanel preferencePanel;
    
    private final ContextDescriptor cd;
    /**
     * The key is ignored, because only the current time zone is listened for.
     */
    private final PropertyListener timeListener = key -> timeZoneChanged();

    private static final long MILLISECONDS_MINUTE = 60000L;
    private static final long MILLISECONDS_HOUR = 3600000L;
    private static final long MILLISECONDS_DAY = 86400000L;

    /**
     * Month, day, two-digit year, and 12-hour time with AM/PM, followed by two trailing spaces.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy hh:mm a  ");
    private static final Node<Integer> CURRENT_TIME_LEFT_UNTIL_KEY = 
            Node.ofInteger("EventId", 0);
}
