/*
 * Checks that two calendar activities built alike, but around different event objects, count as
 * one entry in a hash set, so their equality and hash ignore the event object.
 */
package com.fenvetro.tos.ui.user.calendar.activities;

import com.fenvetro.tos.ui.user.calendar.CalendarCategory;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CalendarActivityTest {
    private static final Object EVENTS = new Object();

    static {
        // Registers the category keyed by EVENTS once per class load, before any test builds an
        // activity with that key.
        CalendarCategory.addCategory("CalendarActivityTest", "Events", Color.GRAY, null, EVENTS, 0);
    }

    @Test
    void reloadedActivityIsTheSameEntryOfAHashSet() {
        CalendarActivity loaded = activity(new Object());
        CalendarActivity reloaded = activity(new Object());

        assertEquals(1, new HashSet<>(List.of(loaded, reloaded)).size());
    }

    private static CalendarActivity activity(Object event) {
        return new CalendarActivity(1_800_000_000_000L, event, EVENTS, "ABC", false) {
            @Override
            public void accept(CalendarActivityVisitor visitor) {
            }
        };
    }
}
