/*
 * Activity for an EconodayEvent.Essence, placed at its time, labelled with its name and holding
 * its id.
 */
package com.fenvetro.tos.ui.user.calendar.activities;

import com.fenvetro.tos.chartdata.EconodayEvent;

public final class EconodayCalendarActivity extends CalendarActivity {
    private static final long serialVersionUID = 3181368037346143695L;

    /**
     * Every EconodayCalendarActivity uses this one object as its category key, so a category with
     * this key must be registered before any of them is built.
     */
    public static final Object ECONODAY_KEY = new Object();
    private final int eventId;

    public EconodayCalendarActivity(EconodayEvent.Essence event) {
        super(event.getTime(), event, ECONODAY_KEY, event.getName(), false);
        this.eventId = event.getId();
    }

    public EconodayEvent.Essence getObject() {
        return (EconodayEvent.Essence) event;
    }

    @Override
    public void accept(CalendarActivityVisitor visitor) {
        visitor.visit(this);
    }

    public int getEventId() {
        return eventId;
    }
}
