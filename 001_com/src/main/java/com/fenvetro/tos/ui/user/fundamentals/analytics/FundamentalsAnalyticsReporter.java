/*
 * Turns user actions on a fundamentals page into analytics reports. Each public method picks a
 * sequence of labels for one action and passes it to buildData, which puts the fixed "general" and
 * "fundamentals" items in front. report then wraps that list in a report from the service found at
 * construction and offers it to that service. Mode and GICS level arguments are first mapped to
 * display labels, and unexpected values are logged and reported by enum name or number instead of
 * failing. When no service was found, or the service declines to store reports, every call does
 * nothing.
 */
package com.fenvetro.tos.ui.user.fundamentals.analytics;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.FundWeightingSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.fundweighting.piechart.EtfPieChartOverviewMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@NonNls
public class FundamentalsAnalyticsReporter {

    private static final Logging log = Logging.getLogging(FundamentalsAnalyticsReporter.class);

    private static final String REPORTER_NAME = FundamentalsAnalyticsReporter.class.getSimpleName();
    private static final String PAGE_NAME = "tos:fundamentals";

    private static final String GENERAL_ITEM = "general";
    private static final String FUNDAMENTALS_ITEM = "fundamentals";
    /**
     * Fixed head of every report's data list, added by buildData before the action-specific items.
     */
    private static final List<String> PREFIX_ITEMS = Arrays.asList(GENERAL_ITEM, FUNDAMENTALS_ITEM);

    private static final String OPEN_TAB_ITEM = "open tab";
    private static final String SELECT_CATEGORY_ITEM = "select category";
    private static final String SELECT_SYMBOL_ITEM = "select symbol";

    private static final String SYMBOL_SELECTOR_ITEM = "Symbol Selector";
    private static final String FUNDAMENTALS_CATEGORY_ITEM = "Fundamentals Category";

    private static final String ENABLE_SECTION_ITEM = "enable section";
    private static final String HIDE_SECTION_ITEM = "hide section";
    private static final String SMART_SCROLL_ITEM = "Smart Scroll";

    private static final String FUND_WEIGHTING_ITEM = "fund weighting";
    private static final String TABLE_ITEM = "Table";
    private static final String PIE_CHART_ITEM = "Pie Chart";
    private static final String GICS_ITEM = "GICS";
    private static final String GICS_ALL_ITEM = "All industries";
    private static final String GICS_SECTOR_ITEM = "Sector";
    private static final String GICS_INDUSTRY_ITEM = "Industry";
    private static final String GICS_SUB_INDUSTRY_ITEM = "Sub-industry";
    /**
     * Indexed directly by the GICS level number in convertGicsLevelToItem, so level 0 reports "All
     * industries" and level 3 reports "Sub-industry". Reordering these entries changes the label
     * reported for each level.
     */
    private static final String[] GICS_LEVEL_ITEMS = {GICS_ALL_ITEM, GICS_SECTOR_ITEM, GICS_INDUSTRY_ITEM, GICS_SUB_INDUSTRY_ITEM}; // must conform to GICS levels
    private static final String VIEW_MORE_ACTIVATED_ITEM = "View more activated";
    private static final String CONTEXT_MENU_ACTIVATED_ITEM = "Context menu activated";

    private static final String SOURCE_SELECTED_ITEM = "Source selected";
    /**
     * Same text as GICS_SECTOR_ITEM, but used only as the label for the SECTORS pie chart mode.
     */
    private static final String SECTOR_ITEM = "Sector";
    private static final String WEIGHTING_ITEM = "Weighting";

    private static final String PIE_CHART_SECTOR_SELECTED_ITEM = "Sector selected";

    private static final String SYMBOL_SELECTED_ITEM = "symbol selected";

    private static final AnalyticEvent ANALYTIC_EVENT = AnalyticEvent.GENERAL;

    /**
     * Null when the context holds no AnalyticsService. The constructor then logs one warning, and
     * every later report call becomes a no-op.
     */
    @Nullable
    private final AnalyticsService service;

    public FundamentalsAnalyticsReporter(ContextDescriptor cd) {
        service = AnalyticsService.KEY.getValue(cd);
        if (service == null) {
            log.warn("AnalyticsService is null in cd: " + cd);
        }
    }

    public void reportTabOpened() {
        report(buildData(OPEN_TAB_ITEM));
    }

    public void reportCategorySelected(String category) {
        report(buildData(SELECT_CATEGORY_ITEM, category));
    }

    public void reportSymbolSelectedFromSelector(String symbol) {
        report(buildData(SELECT_SYMBOL_ITEM, SYMBOL_SELECTOR_ITEM, symbol));
    }

    public void reportSymbolSelectedFromCategory(String symbol) {
        report(buildData(SELECT_SYMBOL_ITEM, FUNDAMENTALS_CATEGORY_ITEM, symbol));
    }

    public void reportSectionEnabled(String section, boolean enabled) {
        // For example, enabled=false with section "Earnings" yields ["general", "fundamentals",
        // "hide section", "Earnings"].
        String actionItem = enabled ? ENABLE_SECTION_ITEM : HIDE_SECTION_ITEM;
        report(buildData(actionItem, section));
    }

    public void reportSmartScroll(String section) {
        report(buildData(SMART_SCROLL_ITEM, section));
    }

    public void reportFundWeightingModeSelected(FundWeightingSectionPanel.Mode mode) {
        String modeItem = convertFundWeightingModeToItem(mode);
        report(buildData(FUND_WEIGHTING_ITEM, modeItem));
    }

    /**
     * For example, level 2 with "Banks" yields ["general", "fundamentals", "fund weighting",
     * "GICS", "Industry", "Banks"].
     */
    public void reportFundWeightingIndustrySelected(int gicsLevel, String industryName) {
        String levelItem = convertGicsLevelToItem(gicsLevel);
        report(buildData(FUND_WEIGHTING_ITEM, GICS_ITEM, levelItem, industryName));
    }

    public void reportViewMore(FundWeightingSectionPanel.Mode mode) {
        String modeItem = convertFundWeightingModeToItem(mode);
        report(buildData(FUND_WEIGHTING_ITEM, modeItem, VIEW_MORE_ACTIVATED_ITEM));
    }

    public void reportContextMenuActivated(FundWeightingSectionPanel.Mode mode, String symbol) {
        String modeItem = convertFundWeightingModeToItem(mode);
        report(buildData(FUND_WEIGHTING_ITEM, modeItem, CONTEXT_MENU_ACTIVATED_ITEM, symbol));
    }

    public void reportPieChartModeSelected(EtfPieChartOverviewMode mode) {
        String modeItem = convertPieChartModeToItem(mode);
        report(buildData(FUND_WEIGHTING_ITEM, PIE_CHART_ITEM, SOURCE_SELECTED_ITEM, modeItem));
    }

    public void reportPieChartSectorSelected(EtfPieChartOverviewMode mode, String name) {
        String modeItem = convertPieChartModeToItem(mode);
        report(buildData(FUND_WEIGHTING_ITEM, PIE_CHART_ITEM, PIE_CHART_SECTOR_SELECTED_ITEM, modeItem, name));
    }

    public void reportEtfHoldingSymbolSelected(FundWeightingSectionPanel.Mode mode, String symbol) {
        String modeItem = convertFundWeightingModeToItem(mode);
        report(buildData(FUND_WEIGHTING_ITEM, modeItem, SYMBOL_SELECTED_ITEM, symbol));
    }

    protected void report(List<String> data) {
        try {
            // shouldStoreReports is checked on every call, so the service can turn storing on or
            // off at any time without this reporter being rebuilt.
            if (service != null && service.shouldStoreReports()) {
                AnalyticsReport report = service.createReport();
                report.setEvent(ANALYTIC_EVENT);
                report.setReporterName(REPORTER_NAME);
                report.setPageName(PAGE_NAME);
                report.addReportData(data);
                service.offerReport(report);
            }
        } catch (Throwable e) {
            log.error("Cannot report data: " + data, e);
        }
    }

    private static List<String> buildData(String... suffixItems) {
        // Capacity equals the prefix size plus the suffix count, so the list never grows. A null
        // item from a converter is kept as a null element.
        List<String> data = new ArrayList<>(PREFIX_ITEMS.size() + suffixItems.length);
        data.addAll(PREFIX_ITEMS);
        data.addAll(Arrays.asList(suffixItems));
        return data;
    }

    @Nullable
    private static String convertFundWeightingModeToItem(FundWeightingSectionPanel.Mode mode) {
        // A null mode is logged and returned as null, and that null then appears as an element in
        // the reported data.
        if (mode == null) {
            log.error("Unexpected Fund Weighting mode: null");
            return null;
        }
        switch (mode) {
            case TABLE:
                return TABLE_ITEM;
            case PIE_CHART:
                return PIE_CHART_ITEM;
            // Execution continues to mode.name(), so a constant added to the enum is still
            // reported, under its raw constant name.
            default:
                log.error("Unexpected Fund Weighting mode: " + mode);
        }
        return mode.name();
    }

    @Nullable
    private static String convertPieChartModeToItem(EtfPieChartOverviewMode mode) {
        if (mode == null) {
            log.error("Unexpected Pie Chart mode: null");
            return null;
        }
        switch (mode) {
            case SECTORS:
                return SECTOR_ITEM;
            case HOLDINGS:
                return WEIGHTING_ITEM;
            default:
                log.error("Unexpected Pie Chart mode: " + mode);
        }
        return mode.name();
    }

    private static String convertGicsLevelToItem(int level) {
        // An out-of-range level such as -1 or 4 is reported as its digits, for example "4",
        // instead of throwing.
        if (level < 0 || level >= GICS_LEVEL_ITEMS.length) {
            log.error("Unexpected GICS level: " + level);
            return String.valueOf(level);
        }
        return GICS_LEVEL_ITEMS[level];
    }

}
