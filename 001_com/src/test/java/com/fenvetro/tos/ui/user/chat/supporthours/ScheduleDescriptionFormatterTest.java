/*
 * Checks that ScheduleDescriptionFormatter joins days into one range only when no closed day lies
 * between them.
 */
package com.fenvetro.tos.ui.user.chat.supporthours;

import com.fenvetro.tos.data.chat.supporthours.DepartmentSchedule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ScheduleDescriptionFormatterTest {

    @Test
    void daysWithEqualHoursAroundAClosedDayStaySeparate() {
        // Monday and Wednesday 9 to 5, Tuesday closed: two entries, not one Monday-Wednesday range.
        DepartmentSchedule schedule = new DepartmentSchedule(null, true,
            "mo_09:00-mo_17:00,we_09:00-we_17:00", "America/New_York", true);

        String text = ScheduleDescriptionFormatter.format(schedule);

        // Entries are joined by "; ", so two parts mean two entries, and the full text becomes the
        // failure message.
        assertEquals(2, text.split("; ").length, text);
    }
}
