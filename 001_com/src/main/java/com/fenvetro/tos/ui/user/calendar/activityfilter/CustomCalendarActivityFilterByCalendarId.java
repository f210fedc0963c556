/*
 * Matches only custom activities whose category reports the given custom calendar id; corporate
 * and Econoday activities fall through to the base class and are rejected.
 */
package com.fenvetro.tos.ui.user.calendar.activityfilter;

import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;

public class CustomCalendarActivityFilterByCalendarId extends CalendarActivityFilterVisitor {
    private final int calendarId;

    public CustomCalendarActivityFilterByCalendarId(int calendarId) {
        this.calendarId = calendarId;
    }

    @Override
    public void visit(CustomCalendarActivity activity) {
        setMatches(activity.getCategory().getCustomCalendarId() == calendarId);
    }
}
