/*
 * Enumerates the seven days, each with a localized display name, a two-letter id and a numeric
 * code running from 1 for Sunday to 7 for Saturday. It converts back from an id, from a code, or
 * from a java.time.DayOfWeek. The codes differ from java.time numbering, where Monday is 1 and
 * Sunday is 7.
 */
package com.fenvetro.tos.reccurence;

import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.localizer.LocalizerHook;

public enum DayOfWeek implements KeyId<String>, GuiNameProvider {
    /**
     * Display names are computed once, during enum class initialization, and stored in a final
     * field.
     */
    SUNDAY(LocalizerHook.getString_u("commonbase.reccurence.DayOfWeek.Sunday", "Sunday"), "su", 1),
    MONDAY(LocalizerHook.getString_u("commonbase.reccurence.DayOfWeek.Monday", "Monday"), "mo", 2),
    TUESDAY(LocalizerHook.getString_u("commonbase.reccurence.DayOfWeek.Tuesday", "Tuesday"), "tu", 3),
    WEDNESDAY(LocalizerHook.getString_u("commonbase.reccurence.DayOfWeek.Wednesday", "Wednesday"), "we", 4),
    THURSDAY(LocalizerHook.getString_u("commonbase.reccurence.DayOfWeek.Thursday", "Thursday"), "th", 5),
    FRIDAY(LocalizerHook.getString_u("commonbase.reccurence.DayOfWeek.Friday", "Friday"), "fr", 6),
    SATURDAY(LocalizerHook.getString_u("commonbase.reccurence.DayOfWeek.Saturday", "Saturday"), "sa", 7);

    public static final DayOfWeek[] WEEKDAYS = {MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY};
    /**
     * Saturday is listed before Sunday here, unlike the declaration order.
     */
    public static final DayOfWeek[] WEEKEND = {SATURDAY, SUNDAY};

    public static final DayOfWeek FIRST_DAY_OF_WEEK = SUNDAY;
    public static final DayOfWeek LAST_DAY_OF_WEEK = SATURDAY;

    private final String id;
    private final int code;

    private final String guiName;

    DayOfWeek(String guiName, String id, int code) {
        this.id = id;
        this.code = code;
        this.guiName = guiName;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getGuiName() {
        return guiName;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Linear, case-sensitive scan: "mo" gives MONDAY, but "MO" or null matches nothing and throws
     * IllegalArgumentException.
     */
    public static DayOfWeek parseDayId(String id) {
        for (DayOfWeek value : DayOfWeek.values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Can't parse '" + id + "' to DayOfWeek");
    }

    /**
     * Example: 1 gives SUNDAY and 7 gives SATURDAY; 0 or 8 throws IllegalArgumentException.
     */
    public static DayOfWeek parseDayCode(int code) {
        for (DayOfWeek value : DayOfWeek.values()) {
            if (value.code == code) {
                return value;
            }
        }
        throw new IllegalArgumentException("Can't parse '" + code + "' to DayOfWeek");
    }

    /**
     * Maps by day name, not by number, so java.time MONDAY (value 1) becomes MONDAY with code 2; a
     * null argument makes the switch throw NullPointerException.
     */
    public static DayOfWeek valueOf(java.time.DayOfWeek dow) {
        switch (dow) {
            case MONDAY: return MONDAY;
            case TUESDAY: return TUESDAY;
            case WEDNESDAY: return WEDNESDAY;
            case THURSDAY: return THURSDAY;
            case FRIDAY: return FRIDAY;
            case SATURDAY: return SATURDAY;
            case SUNDAY: return SUNDAY;
            default: throw new IllegalArgumentException("Unexpected java.time.DayOfWeek: " + dow);
        }
    }
}
