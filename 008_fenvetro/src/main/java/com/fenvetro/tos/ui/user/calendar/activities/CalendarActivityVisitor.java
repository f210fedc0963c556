package com.fenvetro.tos.ui.user.calendar.activities;

/**
 * Double dispatch over the three concrete activity types; each accept calls the matching visit.
 */
public interface CalendarActivityVisitor {
    void visit(CorporateCalendarActivity activity);
    void visit(EconodayCalendarActivity activity);
    void visit(CustomCalendarActivity activity);
}
