/*
 * Static helpers that read a futures liquidation calendar activity for table columns: its start
 * date, its description and its contract text.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.export.DateStyle;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;

public class FuturesLiquidationActionColumnValues {

    private FuturesLiquidationActionColumnValues() {
    }

    /**
     * A null activity shows as the N/A date; otherwise the start is formatted in the short
     * corporate date style.
     */
    public static Object getLiquidationDate(final CalendarActivity activity) {
        return activity != null
            ? FormattedValue.getDate(activity.getStart(), DateStyle.DATE_SHORT_CORPORATE)
            : FormattedValue.NA_DATE;
    }

    public static String getLiquidationEventMsg(final CalendarActivity activity) {
        return activity.getDescription();
    }

    public static String getContractDescription(final CalendarActivity activity) {
        // The contract text comes from the extras of a CustomCalendarEvent; any other object gives
        // null.
        return activity.getObject() instanceof CustomCalendarEvent ? ((CustomCalendarEvent) activity.getObject()).getExtras() : null;
    }
}
