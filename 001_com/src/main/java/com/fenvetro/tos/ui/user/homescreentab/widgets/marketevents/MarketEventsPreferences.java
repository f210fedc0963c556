package com.fenvetro.tos.ui.user.homescreentab.widgets.marketevents;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class that stores market events options to show ({@code true}) or hide ({@code false})
 * {@link CalendarCategory}.
 */
public class MarketEventsPreferences {

    // Set when computeSelected stores a default value for a new category.
    private boolean addedDefault;
    /**
     * A key means the category is known; true shows it, false hides it.
     */
    private final Map<CalendarCategory, Boolean> preferences = new HashMap<>();
    
    @NonNls
    private static final Logging log = Logging.getLogging(MarketEventsPreferences.class);

    public MarketEventsPreferences() {
    }

    /**
     * Copies entries only; the added-default flag starts clear.
     */
    public MarketEventsPreferences(@NotNull MarketEventsPreferences other) {
        this.preferences.putAll(other.preferences);
    }

    public MarketEventsPreferences(@NotNull Map<CalendarCategory, Boolean> newPrefs) {
        this.preferences.putAll(newPrefs);
    }

    @NotNull
    public Map<CalendarCategory, Boolean> getPreferences() {
        // Read-only view of the live map, so later changes show through.
        return Collections.unmodifiableMap(preferences);
    }

    /**
     * Replaces all entries and resets the added-default flag.
     */
    public void setPreferences(@NotNull MarketEventsPreferences newPrefs) {
        clear();
        addPreferences(newPrefs.getPreferences());
    }
    
    /**
     * Every given category becomes shown.
     */
    public void setPreferences(@NotNull Collection<CalendarCategory> newPrefs) {
        clear();
        addPreferences(newPrefs);
    }

    /**
     * Updates preference map with the new set of categories, a preferred way to declare new list of categories.
     * If keys are identical, does nothing.
     * @param newPrefs new set of categories
     * @return {@code true} if preferences were updated
     */
    public boolean updatePreferences(@NotNull Set<CalendarCategory> newPrefs) {
        // Only keys are compared; equal key sets leave stored values untouched.
        if (preferences.keySet().equals(newPrefs)) {
            return false;
        }
        Map<CalendarCategory, Boolean> newPrefMap = newPrefs.stream()
            .collect(Collectors.toMap(Function.identity(), category -> preferences.getOrDefault(category, true)));
        clear();
        addPreferences(newPrefMap);
        return true;
    }

    void clear() {
        preferences.clear();
        addedDefault = false;
    }

    public void addPreferences(@NotNull Map<CalendarCategory, Boolean> newPrefs) {
        preferences.putAll(newPrefs);
    }

    public void addPreferences(@NotNull Collection<CalendarCategory> newPrefs) {
        newPrefs.forEach(pref -> preferences.put(pref, Boolean.TRUE));
    }

    void addPreference(@NotNull CalendarCategory category, @NotNull Boolean selected) {
        preferences.put(category, selected);
    }
    
    @NotNull
    public SortedSet<CalendarCategory> getCalendarCategories() {
        return setOfCalendarCategory(preferences.keySet());
    }
    
    @NotNull
    public static SortedSet<CalendarCategory> getAllCalendarCategories() {
        return setOfCalendarCategory(CalendarCategory.CATEGORIES);
    }

    /**
     * Computes selection status for category. If category was set earlier, returns stored value; otherwise,
     * stores and returns value from argument {@code defaultValue}.
     *
     * @param category {@code CalendarCategory} to check
     * @param defaultValue default value to set in case category has not be noted yet.
     * @return computed category selection status
     */
    public boolean computeSelected(CalendarCategory category, Boolean defaultValue) {
        // putIfAbsent returns null when the category had no value, so a non-null result is the
        // stored choice.
        Boolean v = preferences.putIfAbsent(category, defaultValue);
        if (v != null) {
            return v;
        }
        // Recorded so the model tells preference listeners about the newly stored default.
        addedDefault = true;
        return defaultValue;
    }

    /**
     * Read and reset: a second call returns false until another default is stored.
     */
    boolean isModifiedByCompute() {
        boolean result = addedDefault;
        addedDefault = false;
        return result;
    }

    /**
     * Returns a list of {@link CalendarCategory} that have specific status (show/hide)
     *
     * @param selected status to choose
     * @return list of categories
     */
    @NotNull
    public List<CalendarCategory> toCategoriesString(boolean selected) {
        // Order follows the HashMap, not the GUI name.
        return preferences.entrySet().stream()
            .filter(entry -> entry.getValue() == selected)
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());
    }
    
    /**
     * Also true for an empty map.
     */
    public boolean isEmpty() {
        for (Boolean showOne : preferences.values()) {
            if (showOne) { // categories exist and not all of them are "hided"
                return false;
            }
        }
        return true;
    }
    
    @NotNull
    public static SortedSet<CalendarCategory> setOfCalendarCategory(@Nullable Collection<CalendarCategory> content) {
        // Ordered by GUI name; categories with equal GUI names keep only the first added. Null
        // content gives an empty set.
        SortedSet<CalendarCategory> result = new TreeSet<>(Comparator.comparing(CalendarCategory::getGuiName));
        if (content != null) {
            result.addAll(content);
        }
        return result;
    }

    @NotNull
    MarketEventsPreferences unmodifiableCopy() {
        return new UnmodifiablePreferences(this);
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this))
            + preferences;
    }
    
    /**
     * A snapshot handed to preference listeners; its public setPreferences and addPreferences
     * overloads throw UnsupportedOperationException.
     */
    private static class UnmodifiablePreferences extends MarketEventsPreferences {
        private UnmodifiablePreferences(MarketEventsPreferences prefs) {
            super(prefs);
        }

        @Override
        public void setPreferences(@NotNull MarketEventsPreferences newPrefs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setPreferences(@NotNull Collection<CalendarCategory> newPrefs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addPreferences(@NotNull Map<CalendarCategory, Boolean> newPrefs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addPreferences(@NotNull Collection<CalendarCategory> newPrefs) {
            throw new UnsupportedOperationException();
        }
    }
}
