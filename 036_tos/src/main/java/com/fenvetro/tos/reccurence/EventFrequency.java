/*
 * Recurrence frequencies, each holding a display name obtained through LocalizerHook and a
 * lowercase id. The id is what getId returns and what parseString matches against.
 */
package com.fenvetro.tos.reccurence;

import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;

public enum EventFrequency implements GuiNameProvider, KeyId<String> {

    HOUR(LocalizerHook.getString_u("commonmedia.reccurence.EventFrequency.Hourly", "hourly"), "hourly"),
    DAY(LocalizerHook.getString_u("commonmedia.reccurence.EventFrequency.Daily", "daily"), "daily"),
    WEEK(LocalizerHook.getString_u("commonmedia.reccurence.EventFrequency.Weekly", "weekly"), "weekly"),
    MONTH(LocalizerHook.getString_u("commonmedia.reccurence.EventFrequency.Monthly", "monthly"), "monthly");

    /**
     * The frequencies up to weekly, which leaves out MONTH.
     */
    public static final EventFrequency[] WEEK_MAX = new EventFrequency[]{HOUR, DAY, WEEK};

    private final String id;
    private final String text;

    EventFrequency(final String text, final String symbol) {
        this.id = symbol;
        this.text = text;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getGuiName() {
        return text;
    }

    /**
     * Case-insensitive match on the id, so "Weekly" gives WEEK. An unknown id or null gives null,
     * because equalsIgnoreCase(null) is false.
     */
    public static EventFrequency parseString(final String id) {
        return Arrays.stream(values()).filter(period -> period.id.equalsIgnoreCase(id)).findAny().orElse(null);
    }
}
