/*
 * Checks that querying a schedule leaves its equality and hash unchanged, so it stays findable in
 * a HashSet and equal to a second build from the same builder.
 */
package com.fenvetro.tos.data.schedule;

import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScheduleTest {

    @Test
    void queriedScheduleKeepsItsIdentity() {
        Schedule.Builder builder = new Schedule.Builder().setName("REGULAR_TRADING").setTimePattern("30 8 t * * * 390");
        Schedule schedule = builder.build();
        Schedule other = builder.build();
        Set<Schedule> set = new HashSet<>();
        set.add(schedule);

        // The queries run after insertion, so any change to the hash would make the set lose the
        // entry.
        schedule.matches(0L);
        other.getNextStartTime(0L);

        assertTrue(set.contains(schedule));
        assertEquals(schedule, other);
        assertEquals(schedule.hashCode(), other.hashCode());
    }
}
