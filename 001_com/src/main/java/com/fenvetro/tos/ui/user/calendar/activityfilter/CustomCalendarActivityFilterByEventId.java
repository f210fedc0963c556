/*
 * Matches only custom activities whose event id equals customEventId; every other activity type is
 * rejected by the inherited visits.
 */
package com.fenvetro.tos.ui.user.calendar.activityfilter;

import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;

public class CustomCalendarActivityFilterByEventId extends CalendarActivityFilterVisitor {
    
    private final int customEventId;

    public CustomCalendarActivityFilterByEventId(int customEventId) {
        this.customEventId = customEventId;
    }

    @Override
    public void visit(CustomCalendarActivity activity) {
        setMatches(activity.getEventId() == customEventId);
    }
}
