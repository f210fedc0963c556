package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of the event calendar: its background, one color per kind of event, and the calendar
 * grid, header and day labels.
 */
public abstract class MigCalendarColorScheme {

    public abstract Color getBackgroundColor();

    public abstract Color getFuturesEventColor();

    public abstract Color getConferenceCallsEventColor();

    public abstract Color getDividentsEventColor();

    public abstract Color getEarningsEventColor();

    public abstract Color getSplitsEventColor();

    public abstract Color getNewsEventColor();

    public abstract Color getEconEventColor();

    public abstract Color getIpoEventColor();

    public abstract Color getCalendarBackgroundColor();

    public abstract Color getCalendarSelectionColor();

    public abstract Color getCalendarDividerColor();

    public abstract Color getCalendarCurrentDividerColor();

    public abstract Color getCalendarHeaderBackgroundColor();

    public abstract Color getCalendarHeaderForegroundColor();

    public abstract Color getCalendarHeaderSelectionForegroundColor();

    public abstract Color getCalendarMonthDayLabelColor();

    public abstract Color getCalendarMonthSelectedDayLabelColor();

    public abstract Color getCalendarSpinnerBackground();
}
