/*
 * Handles alerts on economic calendar events, always under the built-in ECONODAY category. A
 * concrete alert stores the activity's event id in the customEventId field. findActivity reads
 * that same field back to locate the activity, so the two must stay in step.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activityfilter.EconodayCalendarActivityFilter;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;

import java.util.Optional;

/**
 * Visitor implementation for Econoday Events
 */
class EconodayAlertDataVisitor extends MultiwayAlertDataVisitor<EconodayCalendarActivity> {
    EconodayAlertDataVisitor(ContextDescriptor cd, EventAlertModel model) {
        super(cd, model, AlertField.CONC_ECONODAY, AlertField.ANY_ECONODAY, EconodayCalendarActivity.class,
            CalendarCategoryType.ECONODAY);
    }

    @Override
    public CalendarCategory getCalendarCategory(AlertData alertData) {
        // Independent of the alert's contents, so any alert loaded through this visitor sets the
        // model's category to ECONODAY.
        return BuiltInCalendarCategories.ECONODAY;
    }

    @Override
    void customizeConcreteAlert(AlertData alertData, EconodayCalendarActivity activity) {
        super.customizeConcreteAlert(alertData, activity);
        // The superclass first turns repeat off and sets the scheduled time to the activity start.
        alertData.setCustomEventId(activity.getEventId());
    }

    @Override
    Optional<CalendarActivity> findActivity(AlertData alertData) {
        return CalendarActivityHub.findActivity(cd,
            new EconodayCalendarActivityFilter(alertData.getCustomEventId()));
    }
}
