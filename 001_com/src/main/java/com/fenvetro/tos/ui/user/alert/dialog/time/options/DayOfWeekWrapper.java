/*
 * Pairs each recurrence day of week with its localized full name and short name, for showing days
 * in the time alert options UI. Lookups go both ways: from a localized short name back to the day,
 * and from a day to its wrapper. The full name is what getGuiName reports, and the short name is
 * the form that getDayOfWeekByShortName matches.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time.options;

import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.DayOfWeek;

public enum DayOfWeekWrapper implements GuiNameProvider {

    MONDAY(DayOfWeek.MONDAY, Constants.MONDAY_NAME, Constants.MONDAY_DESC),
    TUESDAY(DayOfWeek.TUESDAY, Constants.TUESDAY_NAME, Constants.TUESDAY_DESC),
    WEDNESDAY(DayOfWeek.WEDNESDAY, Constants.WEDNESDAY_NAME, Constants.WEDNESDAY_DESC),
    THURSDAY(DayOfWeek.THURSDAY, Constants.THURSDAY_NAME, Constants.THURSDAY_DESC),
    FRIDAY(DayOfWeek.FRIDAY, Constants.FRIDAY_NAME, Constants.FRIDAY_DESC),
    SATURDAY(DayOfWeek.SATURDAY, Constants.SATURDAY_NAME, Constants.SATURDAY_DESC),
    SUNDAY(DayOfWeek.SUNDAY, Constants.SUNDAY_NAME, Constants.SUNDAY_DESC);

    private final DayOfWeek dayOfWeek;
    private final String shortName;
    private final String name;

    /**
     * The second argument is the full name and the third is the short name. The constants pass the
     * NAME string and then the DESC string, so with the default texts MONDAY gets "Monday" as its
     * name and "Mon" as its short name.
     */
    DayOfWeekWrapper(DayOfWeek dayOfWeek, String name, String shortName) {
        this.dayOfWeek = dayOfWeek;
        this.shortName = shortName;
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    @Override
    public String getGuiName() {
        return name;
    }

    /**
     * Scans the constants in declaration order and returns the day whose localized short name
     * equals the argument exactly, case included. With the default texts "Tue" gives TUESDAY,
     * while "tue" or null throws IllegalArgumentException.
     */
    public static DayOfWeek getDayOfWeekByShortName(String shortName) {
        for (DayOfWeekWrapper dayOfWeekWrapper : values()) {
            if (dayOfWeekWrapper.getShortName().equals(shortName)) {
                return dayOfWeekWrapper.getDayOfWeek();
            }
        }

        throw new IllegalArgumentException("There is no day with short name \"" + shortName + "\"");
    }

    public static DayOfWeekWrapper getByDayOfWeek(DayOfWeek dayOfWeek) {
        for (DayOfWeekWrapper dayOfWeekWrapper : values()) {
            // The days are compared by identity, so a day with no wrapper, or null, falls through
            // to the exception.
            if (dayOfWeekWrapper.getDayOfWeek() == dayOfWeek) {
                return dayOfWeekWrapper;
            }
        }
        throw new IllegalArgumentException("There is no wrapper with this day of week");
    }

    /**
     * The strings sit in a nested class because an enum's constant declarations cannot read the
     * enum's own static fields, which are not yet set when the constants are built. Each value is
     * the localized text for its key, with the English text as the default.
     */
    private static class Constants {
        private static final String MONDAY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.MondayName", "Monday");
        private static final String MONDAY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.MondayDesc", "Mon");
        private static final String TUESDAY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.TuesdayName", "Tuesday");
        private static final String TUESDAY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.TuesdayDesc", "Tue");
        private static final String WEDNESDAY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.WednesdayName", "Wednesday");
        private static final String WEDNESDAY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.WednesdayDesc", "Wed");
        private static final String THURSDAY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.ThursdayName", "Thursday");
        private static final String THURSDAY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.ThursdayDesc", "Thu");
        private static final String FRIDAY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.FridayName", "Friday");
        private static final String FRIDAY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.FridayDesc", "Fri");
        private static final String SATURDAY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.SaturdayName", "Saturday");
        private static final String SATURDAY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.SaturdayDesc", "Sat");
        private static final String SUNDAY_NAME = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.SundayName", "Sunday");
        private static final String SUNDAY_DESC = LocalizerHook.getString_u("userbase.alert.dialog.time.options.Constants.SundayDesc", "Sun");
    }
}
