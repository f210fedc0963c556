/*
 * Matches only Econoday activities whose event id equals customEventId; other activity types are
 * rejected by the inherited visits.
 */
package com.fenvetro.tos.ui.user.calendar.activityfilter;

import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;

public class EconodayCalendarActivityFilter extends CalendarActivityFilterVisitor {
    private final int customEventId;

    public EconodayCalendarActivityFilter(int customEventId) {
        this.customEventId = customEventId;
    }

    @Override
    public void visit(EconodayCalendarActivity activity) {
        setMatches(activity.getEventId() == customEventId);
    }
}
