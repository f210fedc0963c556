/*
 * Decides whether an alert belongs to a calendar activity: match stores the alert in a field and
 * then runs the visitor dispatch, so each visit compares against that stored alert. Each visit
 * first checks that the alert kind fits the activity type, then compares identifying fields.
 * Because the alert sits in a field, one instance must not serve concurrent calls.
 */
package com.fenvetro.tos.ui.user.calendar.alert;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CalendarActivityFilterVisitor;

public class CalendarActivityMatchAlertDataFilter extends CalendarActivityFilterVisitor {
    private AlertData alert;

    public boolean match(AlertData alert, CalendarActivity activity) {
        this.alert = alert;
        return accept(activity);
    }

    @Override
    public void visit(CorporateCalendarActivity activity) {
        if (!alert.isCorpAction()) {
            setMatches(false);
            return;
        }
        CorporateAction.Status status = activity.getObject().getStatus();
        // All four checks must hold, and the alert must be final exactly when the action is
        // cancelled; for example, an active alert never matches a cancelled dividend, even with
        // the same symbol and time.
        boolean matches = AlertDialogUtil.getCorporateEventTypeFromCalCategory(activity.getCategory()) == alert.getReferencedEventType() &&
                activity.getSymbol().equals(alert.getSymbol()) &&
                (status.equals(CorporateAction.Status.CANCELLED)) == alert.getStatus().isFinal() &&
                alert.getScheduledTime() == activity.getStartByType(alert.getCorporateEventDateType());
        setMatches(matches);
    }

    @Override
    public void visit(EconodayCalendarActivity activity) {
        if (!alert.isEconodayAction()) {
            setMatches(false);
            return;
        }
        int alertEventId = alert.getCustomEventId();
        // An alert event id of 0 never matches, even against an activity whose id is also 0.
        boolean matches = alertEventId != 0 &&
                alertEventId == activity.getEventId() &&
                !alert.getStatus().isFinal();
        setMatches(matches);
    }

    @Override
    public void visit(CustomCalendarActivity activity) {
        if (!(alert.isCalendarAlert() || alert.isFuturesLiquidation())) {
            setMatches(false);
            return;
        }
        int alertCustomEventId = alert.getCustomEventId();
        // Unlike the Econoday case, the id is compared against the id of the activity's object
        // rather than its event id.
        boolean matches = alertCustomEventId != 0 && alertCustomEventId == activity.getObject().getId() && !alert.getStatus().isFinal();
        setMatches(matches);
    }
}
