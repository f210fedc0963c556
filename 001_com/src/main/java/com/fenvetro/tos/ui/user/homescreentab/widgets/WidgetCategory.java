/*
 * Groups widget types into four categories, each with a localized display name and an ordered
 * array of WidgetType constants. Every WidgetType appears in exactly one category. The names are
 * resolved once, when the enum is initialized, and are fixed after that.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public enum WidgetCategory {
    ACCOUNT_AND_PORTFOLIO(getString_u("userbase.homescreentab.widgets.Constants.MyAccountPortfolio",
            "My Account & Portfolio"),
            WidgetType.PORTFOLIO_PERFORMANCE,
            WidgetType.PORTFOLIO_STRUCTURE,
            WidgetType.PL_OPEN,
            WidgetType.ORDERS,
            WidgetType.BP_CASH_AVAILABLE
    ),
    MARKET_DATA(getString_u("userbase.homescreentab.widgets.Constants.MarketData",
            "Market Data"),
            WidgetType.QUOTE,
            WidgetType.ECONOMIC_DATA_METRIC,
            WidgetType.SCAN_RESULT_TOP5,
            WidgetType.WATCHLIST_HEAT_MAP
    ),
    TIME_AND_CALENDAR(getString_u("userbase.homescreentab.widgets.Constants.TimeAndCalendar",
            "Time & Calendar"),
            WidgetType.WORLD_EXCHANGES_CLOCK,
            WidgetType.MARKET_OPENS_CLOSES_IN,
            WidgetType.MOON_PHASES,
            WidgetType.MARKET_EVENTS,
            WidgetType.ALARMS,
            WidgetType.TIME_LEFT_UNTIL
    ),
    THINKORSWIM(getString_u("userbase.homescreentab.widgets.Constants.Thinkorswim",
            "thinkorswim"),
            WidgetType.APP_VERSION,
            WidgetType.PERFORMANCE,
            WidgetType.COMMUNITY_COUNTERS,
            WidgetType.VIDEO
    );

    private final String guiName;
    private final WidgetType[] widgets;

    /**
     * The varargs array becomes the category's list exactly as given. Its order follows this
     * declaration, not the declaration order of WidgetType.
     */
    WidgetCategory(String guiName, WidgetType... widgets) {
        this.guiName = guiName;
        this.widgets = widgets;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * Returns the held array itself, so every caller sees the same instance.
     */
    public WidgetType[] getWidgets() {
        return widgets;
    }
}
