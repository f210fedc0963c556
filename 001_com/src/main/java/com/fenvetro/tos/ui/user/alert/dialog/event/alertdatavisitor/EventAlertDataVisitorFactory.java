/*
 * Chooses among the four concrete visitors by category type, and derives that type either from a
 * stored AlertData or from a calendar category. Each method checks corporate first, then economic,
 * then futures liquidation, and treats everything else as custom. The first match wins, so a value
 * that passes several tests goes to the earliest branch.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil;

/**
 * Factory for creating EventAlertDataVisitor
 */
public class EventAlertDataVisitorFactory {
    /**
     * Only static methods are offered; no instances are made.
     */
    private EventAlertDataVisitorFactory() {
    }

    /**
     * Creates visitor by type of calendar category
     *
     * @param cd the ContextDescriptor
     * @param type the type of calendar category
     * @return instantiated visitor
     */
    public static EventAlertDataVisitor createVisitorByType(ContextDescriptor cd, CalendarCategoryType type, EventAlertModel model) {
        // Any type not matched below, including CUSTOM, gets the custom visitor. A null type also
        // falls through to it, since only == comparisons are made.
        if (type == CalendarCategoryType.CORPORATE) {
            return new CorporateAlertDataVisitor(cd, model);
        } else if (type == CalendarCategoryType.ECONODAY) {
            return new EconodayAlertDataVisitor(cd, model);
        } else if (type == CalendarCategoryType.FUTURES_LIQUIDATION) {
            return new FutLiquidationAlertDataVisitor(cd, model);
        } else {
            return new CustomEventAlertDataVisitor(cd, model);
        }
    }

    public static CalendarCategoryType getCategoryTypeFromAlertData(AlertData alertData) {
        if (alertData.isCorpAction()) {
            return CalendarCategoryType.CORPORATE;
        } else if (alertData.isEconodayAction()) {
            return CalendarCategoryType.ECONODAY;
        } else if (alertData.isFuturesLiquidation()) {
            return CalendarCategoryType.FUTURES_LIQUIDATION;
        }

        return CalendarCategoryType.CUSTOM;
    }

    public static CalendarCategoryType getVisitorType(CalendarCategory calendarCategory) {
        if (AlertDialogUtil.isCorpCalendarCategory(calendarCategory)) {
            return CalendarCategoryType.CORPORATE;
        } else if (calendarCategory == BuiltInCalendarCategories.ECONODAY) {
            return CalendarCategoryType.ECONODAY;
        } else if (calendarCategory.isFuturesLiquidation()) {
            return CalendarCategoryType.FUTURES_LIQUIDATION;
        } else {
            return CalendarCategoryType.CUSTOM;
        }
    }
}
