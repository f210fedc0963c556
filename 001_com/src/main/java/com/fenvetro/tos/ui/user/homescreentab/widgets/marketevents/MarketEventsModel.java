/*
 * Counts calendar activities per category for one local day, keeping only the categories the
 * show/hide preferences allow, and pushes the counts to listeners. Hub activity callbacks, setDate
 * and setPreferences all rerun calculateEventSelection. That method syncs the preference keys with
 * the full category set and rebuilds the shared eventsSummary map. It notifies preference
 * listeners when keys changed or a default was stored, and then always fires the summary
 * listeners. Preferences persist as two ';'-separated lists of category names, one for shown
 * categories and one for hidden ones.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.marketevents;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.miginfocom.util.dates.DateRange;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Model class for Market Events. It listens to {@link CalendarActivityHub}
 * and notifies its {@link Listener}s.
 *
 */
public class MarketEventsModel implements Configurable {

    private final CalendarActivityHub calendarActivityHub;

    /**
     * Mutable holder for the selected day; setDate copies only the millisecond value, so the
     * caller's Date object is not kept.
     */
    private final Date eventsDate = new Date();
    /**
     * Reused on every recalculation and handed directly to listeners, so its contents change on
     * the next pass; a listener that needs a snapshot must copy it.
     */
    private final Map<CalendarCategory, Integer> eventsSummary = new HashMap<>();
    private final Set<Listener> listeners = new HashSet<>();
    private final Set<PreferencesListener> prefsListeners = new HashSet<>();
    private final MarketEventsPreferences preferences = new MarketEventsPreferences();

    /**
     * Categories are written by name and read back with findByName; addCategoryPreferences skips
     * any that decode to null.
     */
    public static final Node<List<CalendarCategory>> SHOW_KEY = Node.list(
        Node.withCodecs("SHOW", CalendarCategory::getName, CalendarCategory::findByName), ";");
    public static final Node<List<CalendarCategory>> HIDE_KEY = Node.list(
        Node.withCodecs("HIDE", CalendarCategory::getName, CalendarCategory::findByName), ";");

    MarketEventsModel(ContextDescriptor cd) {
        // Starts with every known category shown, until a stored configuration is loaded.
        preferences.setPreferences(MarketEventsPreferences.getAllCalendarCategories());
        calendarActivityHub = RealCalendarActivityHub.HOLDER.getHub(cd);
        calendarActivityHub.addActivityListener(this::calculateEventSelection);
        calendarActivityHub.subscribeToAllSymbolsForWeek();
    }

    boolean addListener(@NotNull Listener listener) {
        return listeners.add(listener);
    }

    boolean addPreferencesListener(@NotNull PreferencesListener listener) {
        return prefsListeners.add(listener);
    }

    void setDate(@NotNull Date date) {
        eventsDate.setTime(date.getTime());
        calculateEventSelection();
    }

    @NotNull
    MarketEventsPreferences getPreferences() {
        // Returns a mutable copy, so a caller's edits reach the model only when passed back
        // through setPreferences.
        return new MarketEventsPreferences(preferences);
    }

    void setPreferences(@NotNull MarketEventsPreferences newPrefs) {
        preferences.setPreferences(newPrefs);
        calculateEventSelection();
    }

    private void calculateEventSelection() {
        // Missing categories are added as shown, unknown ones are dropped, and existing choices
        // are kept; returns false when the key set already matches.
        boolean changed = preferences.updatePreferences(MarketEventsPreferences.getAllCalendarCategories());
        DateRange dateRange = dayRange(eventsDate);
        
        eventsSummary.clear();
        // computeSelected stores a category that has no entry as shown and sets the flag checked
        // below. Example: in-range activities A, A, B with both categories shown give {A=2, B=1}.
        calendarActivityHub.getCalendarActivities(activity -> 
            preferences.computeSelected(activity.getCategory(), Boolean.TRUE) &&
                activity.isOverlapping(dateRange)
        ).forEach(activity ->
            eventsSummary.merge(activity.getCategory(), 1, Integer::sum));

        if (changed || preferences.isModifiedByCompute()) {
            // Listeners get an unmodifiable copy, so its setters and add methods throw instead of
            // altering the model's preferences.
            MarketEventsPreferences copy = preferences.unmodifiableCopy();
            prefsListeners.forEach(listener -> listener.preferencesChanged(copy));
        }

        fireMarketEventsChanged();
    }

    private static DateRange dayRange(Date date) {
        // Spans local midnight to the next local midnight in the system zone; a Date at 15:30
        // yields that day's 00:00 up to the following 00:00, which lasts 23 or 25 hours on DST
        // change days.
        LocalDate localDate = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        long start = localDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long end = localDate.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Open date range
        return new DateRange(start, end, true, null, null);
    }

    private void fireMarketEventsChanged() {
        listeners.forEach(listener -> listener.marketEventsChanged(eventsSummary));
    }

    @Override
    public void loadConfiguration(@NotNull Preferences prefs) {
        // HIDE is read after SHOW, so a category in both lists ends up hidden; categories in
        // neither list get an entry, as shown, on the next recalculation.
        preferences.clear();
        addCategoryPreferences(prefs.get(SHOW_KEY), true);
        addCategoryPreferences(prefs.get(HIDE_KEY), false);
    }

    private void addCategoryPreferences(Collection<CalendarCategory> categories, boolean selected) {
        categories.stream().filter(Objects::nonNull).forEach(category -> 
                preferences.addPreference(category, selected));
    }

    @Override
    public void storeConfiguration(@NotNull Preferences prefs) {
        prefs.put(SHOW_KEY, preferences.toCategoriesString(true));
        prefs.put(HIDE_KEY, preferences.toCategoriesString(false));
    }

    /**
     * The summary map passed in is the model's live eventsSummary, not a copy.
     */
    interface Listener {

        void marketEventsChanged(@NotNull Map<CalendarCategory, Integer> summary);
    }

    interface PreferencesListener {

        void preferencesChanged(@NotNull MarketEventsPreferences preferences);
    }

}
