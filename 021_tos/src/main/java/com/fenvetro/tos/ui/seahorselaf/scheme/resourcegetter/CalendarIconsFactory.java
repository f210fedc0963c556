/*
 * Produces icons for calendar event types. Each icon is a square SVG icon of the size given at
 * construction, wrapping an SVGGetter for a fixed resource name.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class CalendarIconsFactory {

    private final float size;

    public CalendarIconsFactory(float size) {
        this.size = size;
    }

    public Icon getFuturesEventIcon() {
        return createIcon("icon_events_calendar_futures");
    }

    public Icon getConferenceCallsEventIcon() {
        return createIcon("icon_events_conference_calls");
    }

    public Icon getDividentsEventIcon() {
        return createIcon("icon_events_dividends");
    }

    public Icon getSplitsEventIcon() {
        return createIcon("icon_events_splits");
    }

    public Icon getNewsEventIcon() {
        return createIcon("icon_events_news");
    }

    public Icon getEarningsEventIcon() {
        return createIcon("icon_events_earnings");
    }

    public Icon getEarningsUnconfirmedEventIcon() {
        return createIcon("icon_events_earnings_unconf");
    }

    public Icon getEconEventIcon() {
        return createIcon("icon_events_econ");
    }

    public Icon getIpoEventIcon() {
        return createIcon("icon_events_ipo");
    }

    /**
     * Builds a new icon and a new getter on every call, using the stored size for both width and
     * height.
     */
    private Icon createIcon(@NonNls String name) {
        return new SeahorseSVGIcon(new SVGGetter(name), size, size);
    }
}
