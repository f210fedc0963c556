package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;

import java.util.List;

/**
 * This visitor is used for the loading data into entry form and for getting alerts
 */
public interface EventAlertDataVisitor {
    /**
     * Builds alerts from the current model state.
     */
    List<AlertData> getAlerts();

    /**
     * Works the other way: fills the model from a stored alert.
     */
    void setParamsFromAlertData(AlertData alertData);

    /**
     * Returns type of calendar category of this visitor
     */
    CalendarCategoryType getType();

    /**
     * Get CalendarCategory from AlertData
     */
    CalendarCategory getCalendarCategory(AlertData alertData);

    /**
     * Check that alert data object is concrete
     *
     * For example, it is the ANY data or CONCRETE one
     */
    boolean isConcreteAlertData(AlertData alertData);
}
