package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.reccurence.RecurrenceRule;

import java.util.HashSet;
import java.util.Set;

/**
 * Alert editor state. Every setter notifies all listeners, even when the value is unchanged.
 */
public class TimeAlertDataModel {

    /**
     * A listener added twice is kept once; the order of notification is not defined.
     */
    private final Set<DataListener> dataListeners = new HashSet<>();

    private RecurrenceRule.Builder builder;
    /**
     * The alert time is dayStart, in epoch millis, plus offset, in millis into that day. Both are
     * 0 until set.
     */
    private long dayStart;
    private long offset;
    private String notificationText;

    /**
     * Adds data listener
     */
    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    /**
     * Listeners run synchronously. A listener that calls a setter fires again re-entrantly, and
     * adding a listener from inside a notification throws ConcurrentModificationException.
     */
    private void fireDataChanged() {
        for (DataListener listener : dataListeners) {
            listener.dataChanged(this);
        }
    }

    /**
     * Sets recurrence rule builder
     * @param builder new recurrence rule builder
     */
    public void setBuilder(RecurrenceRule.Builder builder) {
        this.builder = builder;
        fireDataChanged();
    }

    /**
     * Fires event to data changed
     * Use method only if needed to update listeners without data changing
     */
    public void forceFireDataChanged() {
        fireDataChanged();
    }

    /**
     * Returns recurrence rule builder
     */
    public RecurrenceRule.Builder getBuilder() {
        return builder;
    }

    /**
     * Sets epoch millis when alert could start
     * @param dayStart epoch millis that represents day start when alert could start
     */
    public void setDayStart(long dayStart) {
        this.dayStart = dayStart;
        fireDataChanged();
    }

    /**
     * Returns epoch millis when alert could start
     */
    public long getDayStart() {
        return dayStart;
    }

    /**
     * Sets offset time for specified day when alert could start
     * @param offset offset time in millis for specified day when alert could start
     */
    public void setOffset(long offset) {
        this.offset = offset;
        fireDataChanged();
    }

    /**
     * Returns offset time for specified day when alert could start
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Sets notification text
     * @param notificationText new notification text
     */
    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
        fireDataChanged();
    }

    /**
     * Returns notification text
     */
    public String getNotificationText() {
        return notificationText;
    }

    /**
     * Returns true if alert is repeating, false - otherwise
     */
    public boolean isRepeat() {
        // A null builder means a single, non-repeating alert.
        return builder != null;
    }

    public interface DataListener {
        /**
         * Call when model changed
         */
        void dataChanged(TimeAlertDataModel model);
    }
}
