/*
 * Holds the look of the event calendar for one theme. The event icons are built once per class,
 * from one CalendarIconsFactory at size 1f, and the instance getters hand back those shared icons.
 * Subclasses supply every color through the abstract getters, while the icons stay the same across
 * themes unless a subclass overrides an icon getter. The futures icon has no getter and is read
 * straight from the public constant.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.CalendarIconsFactory;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Colors of the event calendar: its background, one color per kind of event, and the calendar
 * grid, header and day labels.
 */
public abstract class MigCalendarColorScheme {

    /**
     * Event icons are one font-size unit square and the same in every theme.
     */
    private static final CalendarIconsFactory ICONS = new CalendarIconsFactory(1f);

    /**
     * Static fields are set up in the order they are written, so ICONS must stay above these icon
     * fields; moved below them, it would still be null here and loading the class would fail with
     * a NullPointerException.
     */
    public static final Icon FUTURES_ICON = ICONS.getFuturesEventIcon();

    private static final Icon CONFERENCE_CALLS_ICON = ICONS.getConferenceCallsEventIcon();
    private static final Icon DIVIDENTS_ICON = ICONS.getDividentsEventIcon();
    private static final Icon EARNINGS_ICON = ICONS.getEarningsEventIcon();
    private static final Icon EARNINGS_UNCONFIRMED_ICON = ICONS.getEarningsUnconfirmedEventIcon();
    private static final Icon SPLITS_ICON = ICONS.getSplitsEventIcon();
    private static final Icon ECON_ICON = ICONS.getEconEventIcon();

    /**
     * Each icon getter returns the class-wide icon, so all instances and themes share one object
     * unless a subclass overrides the getter.
     */
    public Icon getConferenceCallsEventIcon() {
        return CONFERENCE_CALLS_ICON;
    }

    public Icon getDividentsEventIcon() {
        return DIVIDENTS_ICON;
    }

    public Icon getEarningsEventIcon() {
        return EARNINGS_ICON;
    }

    public Icon getEarningsUnconfirmedEventIcon() {
        return EARNINGS_UNCONFIRMED_ICON;
    }

    public Icon getSplitsEventIcon() {
        return SPLITS_ICON;
    }

    public Icon getEconEventIcon() {
        return ECON_ICON;
    }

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
