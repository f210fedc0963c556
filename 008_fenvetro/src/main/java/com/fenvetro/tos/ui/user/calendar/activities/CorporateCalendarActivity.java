/*
 * Calendar activity for a corporate action. It is placed at the action's time, uses the action
 * type as its category key and the symbol as its label, and never marks the activity all-day.
 * getStartByType lets callers pick a different date for some date types.
 */
package com.fenvetro.tos.ui.user.calendar.activities;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.data.AlertData;

public final class CorporateCalendarActivity extends CalendarActivity {
    private static final long serialVersionUID = -4304296353721547117L;

    public CorporateCalendarActivity(CorporateAction event) {
        super(event.getTime(), event, event.getType(), event.getSymbol(), false);
    }

    @Override
    public CorporateAction getObject() {
        return (CorporateAction) event;
    }

    @Override
    public void accept(CalendarActivityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * A DividendData with PAYABLE gives the payable date, and a SplitData with SPLIT_ANNOUNCED
     * gives the announced date. Every other event and type combination falls back to the
     * activity's start.
     */
    public long getStartByType(AlertData.CorporateEventDateType type) {
        if (event instanceof DividendData && type == AlertData.CorporateEventDateType.PAYABLE) {
            return ((DividendData) event).getPayableDate();
        } else if (event instanceof SplitData
                && type == AlertData.CorporateEventDateType.SPLIT_ANNOUNCED) {
            return ((SplitData) event).getAnnouncedDate();
        } else {
            return getStart();
        }
    }
}
