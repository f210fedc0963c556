// Stand-in for com.miginfocom.calendar.activity.ActivityDepository of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The activities that date areas show, kept by id. Brokers (the program's data sources) add and
 * remove them from any thread; the listeners, such as the date areas, are told of each change.
 */
public final class ActivityDepository {
    private static final ActivityDepository INSTANCE = new ActivityDepository();

    private final Map<Object, Activity> activities = new LinkedHashMap<>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    private ActivityDepository() {
    }

    public static ActivityDepository getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the activities, each replacing one kept under the same id.
     *
     * @param source the broker that adds them
     * @param changeType what kind of change the broker makes
     */
    public void addBrokedActivities(Collection<? extends Activity> added, Object source, int changeType) {
        synchronized (activities) {
            for (Activity activity : added)
                activities.put(activity.getID(), activity);
        }
        fireChanged();
    }

    public void removeAllBrokedActivities() {
        synchronized (activities) {
            activities.clear();
        }
        fireChanged();
    }

    /**
     * Removes the activity kept under the id.
     *
     * @return the removed activity, or null when none was kept
     */
    public Activity removeBrokedActivityById(Object id) {
        Activity removed;
        synchronized (activities) {
            removed = activities.remove(id);
        }
        if (removed != null)
            fireChanged();
        return removed;
    }

    /**
     * The activity kept under the id, or null.
     */
    public Activity getActivity(Object id) {
        synchronized (activities) {
            return activities.get(id);
        }
    }

    /**
     * A copy of the activities, in the order they were first added.
     */
    public List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<>(activities.values());
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener listener : listeners)
            listener.stateChanged(e);
    }
}
