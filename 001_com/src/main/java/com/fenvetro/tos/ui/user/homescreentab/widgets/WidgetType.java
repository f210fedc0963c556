/*
 * Enumerates every widget that can be created and pairs each one with a WidgetKey, a localized
 * display name and a constructor reference. createWidget passes the type's own display name to
 * that constructor, so the name a widget is built with always matches getGuiName. WidgetCategory
 * refers to these constants to group them, and nothing here looks a type up by key.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.alarms.AlarmsWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.bpcash.BPCashAvailableWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.counters.CommunityCountersWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata.EconomicDataMetricWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.marketevents.MarketEventsWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase.MoonPhaseWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.orders.OrdersWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.performance.PerformanceWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.plopen.PLOpenWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.portfolioperformance.PortfolioPerformanceWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure.PortfolioStructureWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.quote.QuoteWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult.ScanResultWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.marketopenclose.MarketOpenCloseWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil.TimeLeftUntilWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.version.AppVersionWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.video.VideoWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.wlheatmap.WLHeatMapWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.worldexchanges.WorldExchangesClockWidget;

import java.awt.event.ActionListener;

public enum WidgetType {
    /**
     * Each constant's third argument is a constructor reference that fits WidgetConstructor. That
     * means the widget class has a constructor taking a ContextDescriptor, a String and an
     * ActionListener, as DefaultWidget's does.
     */
    APP_VERSION(WidgetKey.APP_VERSION, getString_u("userbase.homescreentab.widgets.AppVersion", "Version"),
            AppVersionWidget::new),
    QUOTE(WidgetKey.QUOTE, getString_u("userbase.homescreentab.widgets.Quote", "Quote"), QuoteWidget::new),
    PORTFOLIO_STRUCTURE(WidgetKey.PORTFOLIO_STRUCTURE, getString_u("userbase.homescreentab.widgets.PortfolioStructure",
            "Portfolio Structure"), PortfolioStructureWidget::new),
    PL_OPEN(WidgetKey.PL_OPEN, getString_u("userbase.homescreentab.widgets.PLOpen", "P/L Open"), PLOpenWidget::new),
    PORTFOLIO_PERFORMANCE(WidgetKey.PORTFOLIO_PERFORMANCE,
            getString_u("userbase.homescreentab.widgets.PortfolioPerformance", "Portfolio Performance"),
            PortfolioPerformanceWidget::new),
    ORDERS(WidgetKey.ORDERS, getString_u("userbase.homescreentab.widgets.Orders", "Orders"), OrdersWidget::new),
    BP_CASH_AVAILABLE(WidgetKey.BP_CASH_AVAILABLE,
            getString_u("userbase.homescreentab.widgets.BpCashAvailable", "BP/Cash Available"),
            BPCashAvailableWidget::new),
    ECONOMIC_DATA_METRIC(WidgetKey.ECONOMIC_DATA_METRIC,
            getString_u("userbase.homescreentab.widgets.EconomicDataMetric", "Economic Data Metric"),
            EconomicDataMetricWidget::new),
    SCAN_RESULT_TOP5(WidgetKey.SCAN_RESULT_TOP5,
            getString_u("userbase.homescreentab.widgets.ScanResultTop5", "Scan Result Top 5"), ScanResultWidget::new),
    WATCHLIST_HEAT_MAP(WidgetKey.WATCHLIST_HEAT_MAP,
            getString_u("userbase.homescreentab.widgets.WatchlistHeatMap", "Watchlist Heat Map"), WLHeatMapWidget::new),
    WORLD_EXCHANGES_CLOCK(WidgetKey.WORLD_EXCHANGES_CLOCK,
            getString_u("userbase.homescreentab.widgets.WorldExchangesClock", "World Exchanges Clock"),
            WorldExchangesClockWidget::new),
    MARKET_OPENS_CLOSES_IN(WidgetKey.MARKET_OPENS_CLOSES_IN,
            getString_u("userbase.homescreentab.widgets.MarketOpensClosesIn", "Market Opens/Closes In"),
            MarketOpenCloseWidget::new),
    MOON_PHASES(WidgetKey.MOON_PHASES,
            getString_u("userbase.homescreentab.widgets.MoonPhases", "Moon Phases"),
            MoonPhaseWidget::new),
    MARKET_EVENTS(WidgetKey.MARKET_EVENTS, getString_u("userbase.homescreentab.widgets.MarketEvents", "Market Events"),
            MarketEventsWidget::new),
    ALARMS(WidgetKey.ALARMS, getString_u("userbase.homescreentab.widgets.Alarms", "Alarms"), AlarmsWidget::new),
    TIME_LEFT_UNTIL(WidgetKey.TIME_LEFT_UNTIL,
            getString_u("userbase.homescreentab.widgets.TimeLeftUntil", "Time Left Until"),
            TimeLeftUntilWidget::new),
    PERFORMANCE(WidgetKey.PERFORMANCE, getString_u("userbase.homescreentab.widgets.Performance", "Performance"),
            PerformanceWidget::new),
    COMMUNITY_COUNTERS(WidgetKey.COMMUNITY_COUNTERS,
            getString_u("userbase.homescreentab.widgets.CommunityCounters", "Community Counters"),
            CommunityCountersWidget::new),
    VIDEO(WidgetKey.VIDEO, getString_u("userbase.homescreentab.widgets.Video", "Trader TV"), VideoWidget::new);

    /**
     * Identifier paired with this type, kept apart from the localized guiName, so changing one
     * constant's key leaves its display name as it was.
     */
    private final WidgetKey key;
    /**
     * Localized once when the enum is initialized and fixed afterward.
     */
    private final String guiName;
    /**
     * Constructor reference invoked by createWidget on each call.
     */
    private final WidgetConstructor widgetConstructor;

    WidgetType(WidgetKey key, String guiName, WidgetConstructor widgetConstructor) {
        this.key = key;
        this.guiName = guiName;
        this.widgetConstructor = widgetConstructor;
    }

    public WidgetKey getKey() {
        return key;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * Builds a new widget on every call by forwarding cd and listener together with this type's
     * guiName. For QUOTE, this calls QuoteWidget's constructor with cd, the localized "Quote" text
     * and listener.
     */
    public Widget createWidget(ContextDescriptor cd, ActionListener listener) {
        return widgetConstructor.createWidget(cd, guiName, listener);
    }

    /**
     * Functional interface that lets each constant store a constructor reference such as
     * AppVersionWidget::new. The guiName parameter lets one constructor serve under whatever name
     * the type supplies.
     */
    public interface WidgetConstructor {
        Widget createWidget(ContextDescriptor cd, String guiName, ActionListener listener);
    }
}
