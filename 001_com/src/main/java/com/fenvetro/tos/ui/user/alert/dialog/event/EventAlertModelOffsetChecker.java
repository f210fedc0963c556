/*
 * Finds the first calendar activity whose start is still ahead but already inside the alert offset
 * window, and turns its category name into a localized warning for the user.
 * getUserConfirmationText walks the activities in list order and asks the inner visitor filter
 * about each one. Each visit reads the current trading time and compares it with the activity's
 * start. Corporate activities take their start from the date type given at construction, while
 * Econoday and custom activities use their plain start.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CalendarActivityFilterVisitor;
import com.fenvetro.tos.util.TradingTime;

import java.util.List;

public class EventAlertModelOffsetChecker {

    public EventAlertModelOffsetChecker(List<CalendarActivity> activities, EventAlertOffset eventAlertOffset) {
        // This form passes a null corporate date type, so corporate activities are checked with
        // getStartByType(null).
        this(activities, eventAlertOffset.getValue(),null);
    }

    public EventAlertModelOffsetChecker(List<CalendarActivity> activities, long offsetValue,
        AlertData.CorporateEventDateType corporateEventDateType) {
        this.activities = activities;
        this.offsetValue = offsetValue;
        this.filter = new CalendarActivityFilterVisitorFilter(corporateEventDateType);
    }

    /**
     * Returns null when no activity matches, so null means no confirmation is needed.
     */
    public String getUserConfirmationText() {
        return activities.stream()
            .filter(this::isOffsetExceeds)
            .findFirst()
            .map(calendarActivity ->
                String.format(OFFSET_EXCEEDS_TEMPLATE, calendarActivity.getCategory().getGuiName()))
            .orElse(null);
    }

    private boolean isOffsetExceeds(CalendarActivity activity) {
        return filter.accept(activity);
    }

    /**
     * Protected so the clock source can be replaced; it is read once per visited activity.
     */
    protected long getTradingTime() {
        return TradingTime.getMillis();
    }

    private static final String OFFSET_EXCEEDS_TEMPLATE = LocalizerHook.getString_u("userbase.alert.dialog.event.EventAlertModelOffsetChecker.OffsetExceedsTemplate",
        "Offset exceeds the difference between current time and start time of some \"%s\" events. Alerts for these events will be triggered immediately.");

    private final List<CalendarActivity> activities;
    private final long offsetValue;
    private final CalendarActivityFilterVisitorFilter filter;

    private class CalendarActivityFilterVisitorFilter extends CalendarActivityFilterVisitor {
        private final AlertData.CorporateEventDateType corporateEventDateType;

        public CalendarActivityFilterVisitorFilter(AlertData.CorporateEventDateType corporateEventDateType) {
            this.corporateEventDateType = corporateEventDateType;
        }

        @Override
        public void visit(CorporateCalendarActivity activity) {
            setMatches(activity.getStartByType(corporateEventDateType), getTradingTime());
        }

        @Override
        public void visit(EconodayCalendarActivity activity) {
            setMatches(activity.getStart(), getTradingTime());
        }

        @Override
        public void visit(CustomCalendarActivity activity) {
            setMatches(activity.getStart(), getTradingTime());
        }

        private void setMatches(long scheduledTime, long tradingTime) {
            // Example with an offset of 3600000 (one hour) and now T: a start at T+30min matches,
            // since it is after T and T-30min is below T. A start at T+2h fails, since T+1h is not
            // below T. A start at or before T, a zero start or a zero offset never matches.
            setMatches(scheduledTime != 0 && offsetValue != 0
                && scheduledTime > tradingTime && scheduledTime - offsetValue < tradingTime);
        }
    }
}
