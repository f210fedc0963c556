/*
 * Handles corporate-action alerts, which are tied to symbols through SymbolAlertDataVisitor. The
 * alert's referenced event type is mapped to and from the model's calendar category through
 * AlertDialogUtil. A concrete alert is matched to its activity by symbol, scheduled time and
 * corporate event date type, and it gains extra values that depend on the action type.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CorporateCalendarActivityFilter;
import com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;

import java.util.Optional;

/**
 * Visitor implementation for Corporate
 */
class CorporateAlertDataVisitor extends SymbolAlertDataVisitor<CorporateCalendarActivity> {

    CorporateAlertDataVisitor(
        ContextDescriptor cd, EventAlertModel model)
    {
        super(cd, model, AlertField.CONC_CORP_ACTION, AlertField.ANY_CORP_ACTION, CorporateCalendarActivity.class,
            CalendarCategoryType.CORPORATE);
    }

    @Override
    public CalendarCategory getCalendarCategory(AlertData alertData) {
        return AlertDialogUtil.getCorporateCategoryFromEventType(alertData.getReferencedEventType());
    }

    @Override
    protected AlertData createNewAlert() {
        final AlertData alert = super.createNewAlert();
        // The event type is derived from the category currently in the model, so that category
        // must be set before alerts are built.
        alert.setReferencedEventType(AlertDialogUtil.getCorporateEventTypeFromCalCategory(model.getCalendarCategory()));
        alert.setCorporateEventDateType(model.getCorporateEventDateType());
        return alert;
    }

    @Override
    Optional<CalendarActivity> findActivity(AlertData alertData) {
        return CalendarActivityHub.findActivity(
            cd, new CorporateCalendarActivityFilter(alertData.getSymbol(),
                alertData.getScheduledTime(), alertData.getCorporateEventDateType()));
    }

    @Override
    void customizeConcreteAlert(AlertData alertData, CorporateCalendarActivity activity) {
        // The superclass chain turns repeat off, sets the scheduled time to the activity start and
        // sets the symbol to the activity's symbol, all before the type-specific values below.
        super.customizeConcreteAlert(alertData, activity);
        final CorporateAction corporateAction = activity.getObject();

        // Only earnings and dividends add values; other action types keep what the superclass set.
        switch (corporateAction.getType()) {
            case EARNINGS:
                alertData.setQuarter(((EarningsData) corporateAction).getEstimatedQuarter());
                break;
            // Order matters here: the date type is stored first and then read back to pick which
            // of the activity's dates replaces the start time the superclass set.
            case DIVIDEND:
                // set corporate event date type to alert
                alertData.setCorporateEventDateType(model.getCorporateEventDateType());
                // update scheduled time from the activity based on corporate event date type
                alertData.setScheduledTime(activity.getStartByType(alertData.getCorporateEventDateType()));
                break;
        }
    }
}
