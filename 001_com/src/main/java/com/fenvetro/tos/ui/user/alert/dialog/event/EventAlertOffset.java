/*
 * Lists the alert lead times a user can choose, each pairing a localized label with its length in
 * milliseconds, from zero for the event itself up to one week. valueOf(long) maps a stored
 * millisecond value back to its constant, and getAlertBookName builds a capitalized display name
 * from the label.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum EventAlertOffset {
    NOW(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.Now", "at time of event"), 0),
    IN_15_MINUTES(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.15MinsBefore",
        "15 mins before"), 900000L),
    IN_30_MUNUTES(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.30MinsBefore",
        "30 mins before"), 1800000L),
    ONE_HOUR(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.HourBefore", "1 hour before"),
        3600000L),
    FOUR_HOURS(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.4HoursBefore", "4 hours before"),
        14400000L),
    ONE_DAY(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.1DayBefore", "1 day before"),
        86400000L),
    THREE_DAYS(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.3DaysBefore", "3 days before"),
        259200000L),
    FIVE_DAYS(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.5DaysBefore", "5 days before"),
        432000000L),
    WEEK(LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.1WeekBefore", "1 week before"),
        604800000L);

    private static final String EVENT = LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertOffset.Event", " event");
    private final String guiName;
    private final long value;

    EventAlertOffset(String guiName, long value) {
        this.guiName = guiName;
        this.value = value;
    }

    public String getGuiName() {
        return guiName;
    }

    public long getValue() {
        return value;
    }

    /**
     * Scans the constants in order; an unmatched value such as 60000 throws
     * IllegalArgumentException instead of returning null.
     */
    public static EventAlertOffset valueOf(long value) {
        for (EventAlertOffset offset : values()) {
            if (offset.value == value) {
                return offset;
            }
        }
        throw new IllegalArgumentException("No offset value of " + value);
    }

    /**
     * Needs a non-empty label, because substring(0, 1) throws on an empty string. Example: "1 hour
     * before" becomes "1 hour before event", while NOW gets no suffix and gives "At time of
     * event".
     */
    public String getAlertBookName() {
        String firstLetter = guiName.substring(0, 1).toUpperCase();
        String secondPart = guiName.substring(1);
        return firstLetter + secondPart + (this == NOW ? "" : EVENT);
    }
}
