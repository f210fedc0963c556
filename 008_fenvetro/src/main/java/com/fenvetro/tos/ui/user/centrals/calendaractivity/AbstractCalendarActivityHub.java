/*
 * Keeps one in-memory set of calendar activities built from three feeds: corporate actions from a
 * historical agent, Econoday events from the Econoday central, and events of custom calendars.
 * Each feed's callback updates the shared storage and then signals a change. Activity listeners
 * hear of it through a delaying sender, so a burst of updates gives one notification, while
 * calendar listeners are called at once. Custom calendars are mirrored as CalendarCategory
 * entries, added while a calendar is visible and removed, together with its activities, when it is
 * hidden or removed. Subclasses supply only the icon of each custom calendar.
 */
package com.fenvetro.tos.ui.user.centrals.calendaractivity;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.util.CalendarConstants;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarAgent;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarListener;
import com.fenvetro.tos.ui.user.centrals.corpaction.CorpActionHistoricalAgent;
import com.fenvetro.tos.ui.user.centrals.corpaction.CorpActionHistoricalListener;
import com.fenvetro.tos.ui.user.centrals.econoday.EconodayAgent;
import com.fenvetro.tos.ui.user.centrals.econoday.EconodayCentral;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.Icon;

/**
 * Base calendar activity hub collecting corporate, Econoday and custom calendar activities.
 * Subclasses supply the icons of custom calendars.
 */
public abstract class AbstractCalendarActivityHub implements CalendarActivityHub, CustomCalendarListener,
        CorpActionHistoricalListener, EconodayAgent.Listener {
    protected final ContextDescriptor cd;
    /**
     * Activities of all feeds share this storage, keyed by a per-kind identity, so a re-sent event
     * replaces its old entry.
     */
    protected final CalendarActivityStorage activities;
    protected final CorpActionHistoricalAgent corpActionHistoricalAgent;
    protected final CustomCalendarAgent customCalendarAgent;

    /**
     * Delays and coalesces activity notifications; see fire and the sender's loop.
     */
    private final RetardedEventSender activityListeners = new RetardedEventSender();
    /**
     * Called synchronously from fireCalendarsChanged, with no delay and no snapshot.
     */
    private final Collection<CalendarActivityHub.Listener> calendarListeners = new ArrayList<>();


    protected AbstractCalendarActivityHub(ContextDescriptor cd) {
        this.cd = cd;
        this.activities = new CalendarActivityStorage();
        // Both agents receive this hub as their listener, so their callbacks can arrive as soon as
        // they are built.
        this.corpActionHistoricalAgent = new CorpActionHistoricalAgent(cd, this);
        this.customCalendarAgent = new CustomCalendarAgent(cd, this);

        EconodayAgent econodayAgent = new EconodayAgent(cd);
        econodayAgent.setListener(this);

        // Calendars already known to the agent get their categories before any listener is added.
        customCalendarAgent.getCalendars().forEach(this::addCalendarCategory);

        // The first activity listener republishes the whole storage into the ActivityDepository
        // after each coalesced change, replacing everything published before with the current
        // values.
        addActivityListener(() -> {
            ActivityDepository depository = ActivityDepository.getInstance();
            depository.removeAllBrokedActivities();
            depository.addBrokedActivities(activities.values(),
                    CalendarConstants.CALENDAR_MAIN_LAYOUT_SOURCE, 3);
        });
    }

    @Override
    public void subscribe(String symbol) {
        // Requests corporate actions for the symbol starting at the start of the day seven days
        // before today.
        corpActionHistoricalAgent.subscribe(symbol, aWeekAgo().day_start);
    }

    @Override
    public void subscribeToAllSymbols(int fromDayId) {
        corpActionHistoricalAgent.subscribeForAllSymbols(fromDayId);
    }

    @Override
    public void subscribeToAllSymbolsForWeek() {
        // Same seven-day window as subscribe, but passed as a day id instead of a start time.
        corpActionHistoricalAgent.subscribeForAllSymbols(aWeekAgo().day_id);
    }

    @Override
    public List<CalendarActivity> getCalendarActivities(Predicate<CalendarActivity> filter) {
        // Scans every stored activity and returns a new list of those that match.
        return activities.stream().filter(filter).collect(Collectors.toList());
    }

    @Override
    public Optional<CalendarActivity> findAny(Predicate<CalendarActivity> filter) {
        return activities.stream().filter(filter).findAny();
    }

    @Override
    public Collection<CustomCalendar> getCustomCalendars() {
        return customCalendarAgent.getCalendars();
    }

    @Override
    public void addActivityListener(CalendarActivityHub.Listener listener) {
        activityListeners.addListener(listener);
    }

    @Override
    public void removeActivityListener(CalendarActivityHub.Listener listener) {
        activityListeners.removeListener(listener);
    }

    @Override
    public void addCalendarListener(CalendarActivityHub.Listener listener) {
        calendarListeners.add(listener);
    }

    @Override
    public void updateEvents(List<CorporateAction> events) {
        // Each action is wrapped in a fresh activity; put replaces any entry with the same storage
        // key.
        events.stream().map(CorporateCalendarActivity::new).forEach(activities::put);
        fireActivitiesChanged();
    }

    @Override
    public void removeEvents(List<CorporateAction> events) {
        // Removal works with a fresh wrapper because the storage key depends on type, symbol and
        // date, not on object identity.
        events.stream().map(CorporateCalendarActivity::new).forEach(activities::remove);
        fireActivitiesChanged();
    }

    @Override
    public void onListUpdate() {
        econodayEventsUpdated();
    }

    @Override
    public void onEventUpdate() {

    }

    /**
     * Brings Econoday activities in line with the central's current list: stored ones whose event
     * id is gone are dropped, then every current event is put, which replaces entries with the
     * same id. If no central is found, nothing changes, but a change is still fired.
     */
    private void econodayEventsUpdated() {
        EconodayCentral central = EconodayCentral.lookup(cd);
        if (central != null) {
            // Collectors.toMap throws IllegalStateException if two events share an id.
            Map<Integer, EconodayCalendarActivity> econodaysById = central.getEvents().stream()
                    .map(EconodayCalendarActivity::new)
                    .collect(Collectors.toMap(EconodayCalendarActivity::getEventId, Function.identity()));
            activities.removeIf(activity -> {
                if (activity instanceof EconodayCalendarActivity) {
                    EconodayCalendarActivity econodayActivity = (EconodayCalendarActivity) activity;
                    return !econodaysById.containsKey(econodayActivity.getEventId());
                }
                return false;
            });
            activities.addAll(econodaysById.values());
        }
        fireActivitiesChanged();
    }

    @Override
    public void updateCalendars(Collection<CustomCalendar> calendars) {
        calendars.forEach(this::updateCalendarInternal);
        fireCalendarsChanged();
    }

    @Override
    public void updateCalendar(CustomCalendar calendar) {
        updateCalendarInternal(calendar);
        fireCalendarsChanged();
    }

    private void updateCalendarInternal(CustomCalendar calendar) {
        // A visible calendar gets its category; a hidden one loses its category and all of its
        // activities.
        if (calendar.isVisible()) {
            addCalendarCategory(calendar);
        } else {
            CalendarCategory category = CalendarCategory.findByCustomCalendarId(calendar.getId());
            if (category != null) {
                removeCalendarCategory(category);
            }
        }
    }

    protected void addCalendarCategory(CustomCalendar calendar) {
        int calendarId = calendar.getId();
        // The category name is the calendar id as text, so id 42 gives "42".
        String name = Integer.toString(calendarId);
        String guiName = calendar.getName();
        // Color(int) reads the value as RGB and sets alpha to fully opaque.
        Color color = new Color(calendar.getColor());
        Icon icon = getCalendarIcon(calendar);

        CalendarCategory.addCategory(name, guiName, color, icon, calendar, calendarId);
    }

    protected abstract Icon getCalendarIcon(CustomCalendar calendar);

    @Override
    public void removeCalendar(int id) {
        CalendarCategory category = CalendarCategory.findByCustomCalendarId(id);
        if (category != null) {
            removeCalendarCategory(category);
        }
    }

    private void removeCalendarCategory(CalendarCategory category) {
        // Drops only custom activities whose event belongs to this category's calendar; other
        // feeds are untouched.
        activities.removeIf(activity -> {
            return activity instanceof CustomCalendarActivity &&
                    ((CustomCalendarActivity) activity).getObject().getCalendarId() == category.getCustomCalendarId();
        });
        fireActivitiesChanged();
        // The activities are removed before the category, and each step fires its own change.
        CalendarCategory.removeCategory(category);
        fireCalendarsChanged();
    }

    @Override
    public void updateActiveEvents(Collection<CustomCalendarEvent> events) {
        updateCustomCalendarEvents(events);
    }

    @Override
    public void updateCalendarEvents(Collection<CustomCalendarEvent> events) {
        updateCustomCalendarEvents(events);
    }

    @SuppressWarnings("OptionalGetWithoutIsPresent")
    private void updateCustomCalendarEvents(Collection<CustomCalendarEvent> events) {
        events.stream()
                .filter(event -> getCalendar(event).map(c -> !c.isVisible()).orElse(false))
                .map(event -> (CalendarActivity) ActivityDepository.getInstance().getActivity(event))
                .filter(Objects::nonNull)
                .forEach(activities::remove);
        events.stream()
                .filter(event -> getCalendar(event).map(CustomCalendar::isVisible).orElse(false))
                .map(event -> new CustomCalendarActivity(event, getCalendar(event).get()))
                .forEach(activities::put);
        fireActivitiesChanged();
    }

    private Optional<CustomCalendar> getCalendar(CustomCalendarEvent event) {
        return customCalendarAgent.getCalendar(event.getCalendarId());
    }

    @Override
    public void removeEvents(Collection<CustomCalendarEvent> events) {
        ActivityDepository depository = ActivityDepository.getInstance();
        for (CustomCalendarEvent event : events) {
            Activity activity;
            // The activity leaves the depository first, and it is removed from storage only if the
            // depository held one and it is a CalendarActivity.
            if ((activity = depository.removeBrokedActivityById(event)) != null &&
                    activity instanceof CalendarActivity) {
                activities.remove((CalendarActivity) activity);
            }
        }
        fireActivitiesChanged();
    }

    private void fireActivitiesChanged() {
        activityListeners.fire();
    }

    private void fireCalendarsChanged() {
        calendarListeners.forEach(CalendarActivityHub.Listener::onChanged);
    }

    private static Timing.Day aWeekAgo() {
        // Steps back seven day ids from today on the server calendar, so today 1000 gives day 993.
        return TimeDef.SERVER.getById(TimeDef.SERVER.today().day_id - 7);
    }
}
