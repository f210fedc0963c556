/*
 * Adapts the calendar-activity visitor into a yes/no filter: accept lets the activity call back
 * the visit for its own type, which stores the answer in the matches field, and then returns that
 * answer. Every visit here answers false, so a subclass matches only the activity types it
 * overrides.
 */
package com.fenvetro.tos.ui.user.calendar.activityfilter;

import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivityVisitor;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;
import com.fenvetro.tos.util.Filter;

public class CalendarActivityFilterVisitor implements CalendarActivityVisitor, Filter<CalendarActivity> {
    private boolean matches;

    protected void setMatches(boolean matches) {
        this.matches = matches;
    }

    @Override
    public boolean accept(CalendarActivity activity) {
        // The visit must run before matches is read, because the field still holds the previous
        // call's result until a visit overwrites it.
        activity.accept(this);
        return matches;
    }

    @Override
    public void visit(CorporateCalendarActivity activity) {
        setMatches(false);
    }

    @Override
    public void visit(EconodayCalendarActivity activity) {
        setMatches(false);
    }

    @Override
    public void visit(CustomCalendarActivity activity) {
        setMatches(false);
    }
}
