/*
 * Keeps the set of calendar activities selected for event alerts, together with a show-all flag,
 * and is published under KEY for lookup.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventAlertSelectionManager {

    public static final PropertyKey<EventAlertSelectionManager> KEY = new PropertyKey<>();

    /**
     * Repeated adds collapse under the activities' equals and hashCode, and iteration order is not
     * defined.
     */
    private final Set<CalendarActivity> set= new HashSet<>();
    private boolean showAllSelected;

    public void setShowAllSelected(boolean showAllSelected) {
        this.showAllSelected = showAllSelected;
    }

    public boolean isShowAllSelected() {
        return showAllSelected;
    }

    public void add(CalendarActivity calendarActivity) {
        set.add(calendarActivity);
    }

    public void addAll(Collection<CalendarActivity> calendarActivity) {
        set.addAll(calendarActivity);
    }

    public void remove(CalendarActivity o) {
        set.remove(o);
    }

    public boolean contains(CalendarActivity o) {
        // The show-all flag makes every activity count as selected only here; size, getAll and
        // containsAll still look at the explicit set.
        return showAllSelected || set.contains(o);
    }

    public List<CalendarActivity> getAll() {
        // Returns a read-only copy, so later changes to the set do not show in it.
        return Collections.unmodifiableList(new ArrayList<>(set));
    }

    public void clear() {
        set.clear();
    }

    public int size() {
        return set.size();
    }

    public boolean containsAll(Collection<CalendarActivity> activities) {
        return set.containsAll(activities);
    }
}
