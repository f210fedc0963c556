/*
 * Holds the expiration-reminder option of an alert: whether a reminder is wanted, how many days
 * ahead it is, and the reminder time in milliseconds. configureFromAlert loads these from an alert
 * and then runs the optional callback. setExpirationReminder instead notifies the registered
 * listeners. updateAlertData writes the reminder time back, or 0 when no reminder is wanted.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public class AlertOptionsRemindExpirationModel implements AlertOptionsPanelModel {

    private static final String DESCRIPTION = LocalizerHook.getString_u("userbase.alert.dialog.event.options." +
        "AlertOptionsRemindExpirationModel.Description", "Remind %1$d %2$s ahead");

    private final List<ExpirationRemindTimeListener> expirationTimeListeners = new ArrayList<>();
    private boolean reminderRequired;
    /**
     * Day count used in the description; it stays 1 until it is set or derived from an alert.
     */
    private int days = 1;
    private long expirationReminder;
    /**
     * Optional callback, run at the end of each configureFromAlert; it may be null.
     */
    private final Runnable listener;

    public AlertOptionsRemindExpirationModel(@Nullable Runnable listener) {
        this.listener = listener;
    }

    @Override
    public String getDescription() {
        // Example with the default strings: days 3 gives "Remind 3 days ahead", and days 1 gives
        // "Remind 1 day ahead". Without a reminder the description is empty.
        return isReminderRequired() ?
            String.format(DESCRIPTION, days, days > 1 ? AlertOptionsRemindExpirationPanel.DAYS
                : AlertOptionsRemindExpirationPanel.DAY)
            : "";
    }

    @Override
    public void configureFromAlert(AlertData alertData) {
        expirationReminder = alertData.getExpirationRemindTime();
        long expirationTime = alertData.getExpirationTime();
        setReminderRequired(expirationReminder > 0);
        // days is re-derived from the gap between expiration and reminder, truncated toward zero.
        // Example: a gap of 172,800,000 ms gives 2. When no reminder time is set, the current days
        // value is kept.
        if (expirationReminder != 0) {
            days = (int) TimeUnit.DAYS.convert(expirationTime - expirationReminder, TimeUnit.MILLISECONDS);
        }
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void updateAlertData(AlertData alertData) {
        // When the reminder is off, 0 is written, but the stored reminder time in the field is
        // left as it is.
        alertData.setExpirationRemindTime(reminderRequired ? expirationReminder : 0);
    }

    @Override
    public int getOrder() {
        return 3;
    }

    public boolean isReminderRequired() {
        return reminderRequired;
    }

    public void setReminderRequired(boolean selected) {
        this.reminderRequired = selected;
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * Returned as text because the panel selects it as an item of its String combo box, for
     * example "2".
     */
    public String getDays() {
        return String.valueOf(days);
    }

    /**
     * Unlike configureFromAlert, which sets the field directly, this notifies every
     * expiration-time listener.
     */
    public void setExpirationReminder(long expirationReminder) {
        this.expirationReminder = expirationReminder;
        fireExpirationTimeChanged();
    }

    public long getExpirationReminder() {
        // Reports 0 whenever the reminder is off, even if a nonzero time is stored.
        return reminderRequired ? expirationReminder : 0;
    }

    public void addExpirationTimeListener(ExpirationRemindTimeListener listener) {
        expirationTimeListeners.add(listener);
    }

    private void fireExpirationTimeChanged() {
        expirationTimeListeners.forEach(ExpirationRemindTimeListener::expirationRemindTimeChanged);
    }

    public interface ExpirationRemindTimeListener {

        void expirationRemindTimeChanged();

    }

}
