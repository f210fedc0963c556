/*
 * Matches only corporate activities for one symbol whose start time, chosen by the given date
 * type, equals the scheduled time; Econoday and custom activities stay rejected by the inherited
 * visits.
 */
package com.fenvetro.tos.ui.user.calendar.activityfilter;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;

import org.jetbrains.annotations.Nullable;

public class CorporateCalendarActivityFilter extends CalendarActivityFilterVisitor {
    private final String symbol;
    private final long scheduledTime;
    private final AlertData.CorporateEventDateType dateType;

    public CorporateCalendarActivityFilter(String symbol, long scheduledTime, @Nullable AlertData.CorporateEventDateType dateType) {
        this.symbol = symbol;
        this.scheduledTime = scheduledTime;
        this.dateType = dateType;
    }

    @Override
    public void visit(CorporateCalendarActivity activity) {
        // The times are compared as exact longs, and dateType, which may be null, is passed
        // unchanged to getStartByType.
        setMatches(activity.getSymbol().equals(symbol) && activity.getStartByType(dateType) == scheduledTime);
    }
}
