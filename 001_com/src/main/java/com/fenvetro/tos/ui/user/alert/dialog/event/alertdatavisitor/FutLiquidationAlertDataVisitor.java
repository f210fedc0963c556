/*
 * Handles futures-liquidation alerts, which are symbol-based like corporate ones, so
 * SymbolAlertDataVisitor splits an ANY alert into one alert per symbol. The category is looked up
 * by the futures-liquidation calendar's GUI name. Concrete alerts are matched to a custom calendar
 * activity by event id.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CustomCalendarActivityFilterByEventId;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;

import java.util.Optional;

public class FutLiquidationAlertDataVisitor extends SymbolAlertDataVisitor<CustomCalendarActivity> {
    FutLiquidationAlertDataVisitor(
        ContextDescriptor cd, EventAlertModel model)
    {
        super(cd, model, AlertField.CONC_FUTURES_LIQUIDATION, AlertField.ANY_FUTURES_LIQUIDATION,
            CustomCalendarActivity.class, CalendarCategoryType.FUTURES_LIQUIDATION);
    }

    @Override
    public CalendarCategory getCalendarCategory(AlertData alertData) {
        return CalendarCategory.findByGuiName(CustomCalendar.FuturesLiquidation.GUI_NAME);
    }

    @Override
    void customizeConcreteAlert(AlertData alertData, CustomCalendarActivity activity) {
        super.customizeConcreteAlert(alertData, activity);
        // The activity's event id is stored so findActivity can locate the same activity when the
        // alert is loaded again.
        alertData.setCustomEventId(activity.getEventId());
    }

    @Override
    protected AlertData getMultiEventAlert(AlertData alertData, AlertField field) {
        final AlertData customizedMultiAlertData = super.getMultiEventAlert(alertData, field);
        // The superclass returns the same instance it received, so setting the calendar id on
        // alertData also changes the returned alert. The model must hold a category at this point.
        alertData.setCalendarId(model.getCalendarCategory().getCustomCalendarId());
        return customizedMultiAlertData;
    }

    @Override
    Optional<CalendarActivity> findActivity(AlertData alertData) {
        return CalendarActivityHub.findActivity(cd,
            new CustomCalendarActivityFilterByEventId(alertData.getCustomEventId()));
    }
}
