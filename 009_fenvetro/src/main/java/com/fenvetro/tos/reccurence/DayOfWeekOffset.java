/*
 * Lists shifts of -3 to +3 days around a monthly weekday occurrence, and pairs each shift with a
 * display label and its signed day count. Monthly recurrence rules store only the integer, and
 * getByOffset maps it back to a constant so that its label can be shown.
 */
package com.fenvetro.tos.reccurence;

import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum DayOfWeekOffset implements GuiNameProvider {
    /**
     * Each label comes from LocalizerHook.getString_u, given a key and English text. It is fetched
     * once, when the enum class initializes.
     */
    THREE_DAYS_BEFORE(LocalizerHook.getString_u("commonorder.alert.dialog.time.options.monthly.DayOfWeekOffset.ThreeDaysBefore", "3 days before"), -3),
    TWO_DAYS_BEFORE(LocalizerHook.getString_u("commonorder.alert.dialog.time.options.monthly.DayOfWeekOffset.TwoDaysBefore", "2 days before"), -2),
    ONE_DAYS_BEFORE(LocalizerHook.getString_u("commonorder.alert.dialog.time.options.monthly.DayOfWeekOffset.OneDaysBefore", "1 days before"), -1),
    EXACTLY_ON(LocalizerHook.getString_u("commonorder.alert.dialog.time.options.monthly.DayOfWeekOffset.ExactlyOn", "exactly on"), 0),
    ONE_DAYS_AFTER(LocalizerHook.getString_u("commonorder.alert.dialog.time.options.monthly.DayOfWeekOffset.OneDaysAfter", "1 days after"), 1),
    TWO_DAYS_AFTER(LocalizerHook.getString_u("commonorder.alert.dialog.time.options.monthly.DayOfWeekOffset.TwoDaysAfter", "2 days after"), 2),
    THREE_DAYS_AFTER(LocalizerHook.getString_u("commonorder.alert.dialog.time.options.monthly.DayOfWeekOffset.ThreeDaysAfter", "3 days after"), 3);

    private final String name;
    /**
     * A negative value means days before, a positive value means days after, and zero means the
     * day itself.
     */
    private final int offset;

    DayOfWeekOffset(String name, int offset) {
        this.name = name;
        this.offset = offset;
    }

    @Override
    public String getGuiName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Scans all seven constants in order. Any value outside -3..3, such as 4, matches none, so the
     * method throws IllegalArgumentException rather than returning null.
     */
    public static DayOfWeekOffset getByOffset(int offset){
        for (DayOfWeekOffset dayOfWeekOffset : values()) {
            int currentOffset = dayOfWeekOffset.getOffset();
            if(currentOffset == offset){
                return dayOfWeekOffset;
            }
        }
        throw new IllegalArgumentException("There is no offset by this value");
    }
}
