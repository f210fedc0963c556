/*
 * Converts a legacy configuration to version 1 by replacing numeric layout indices under DESKTOP
 * with layout names. Every step goes through MigrationUtil.replaceAttribute with a converter, so a
 * failing converter leaves that attribute as it was while the next step still runs. Order matters:
 * each group's SELECTED_INDEX becomes SELECTED_LAYOUT before STARTUP_TAB_INDEX is converted,
 * because that last converter reads the group's new SELECTED_LAYOUT attribute.
 */
package com.fenvetro.tos.ui.user.config.versioning;

import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Document;

@NonNls
public class ZeroMigration implements Migration {
    @NonNls
    private static final Logging log = Logging.getLogging(ZeroMigration.class);

    /**
     * Migrates configuration to version '1'
     * @param configuration configuration document to migrate
     */
    @Override
    public void migrate(Document configuration) {
        log.info("ZeroMigration.migrate started");
        migrateTabsAndIndices(configuration);
        log.info("ZeroMigration.migrate completed");
    }

    private static void migrateTabsAndIndices(Document configuration) {
        // Start Layout/Tab migration
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/@STARTUP_LAYOUT", "STARTUP_LAYOUT", ZeroMigration::convertStartupLayout);
        // Each group maps its SELECTED_INDEX to a position in that group's own tab list and stores
        // the name as SELECTED_LAYOUT; for example, TRADE_GROUP index "1" becomes "FOREX_TRADER".
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/ACCOUNT_GROUP/@SELECTED_INDEX", "SELECTED_LAYOUT", ZeroMigration::convertAccountGroupIndex);
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/TRADE_GROUP/@SELECTED_INDEX", "SELECTED_LAYOUT", ZeroMigration::convertTradeGroupIndex);
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/ANALYZE/@SELECTED_INDEX", "SELECTED_LAYOUT", ZeroMigration::convertAnalysisGroupIndex);
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/SCAN_GROUP/@SELECTED_INDEX", "SELECTED_LAYOUT", ZeroMigration::convertScanGroupIndex);
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/MARKET_WATCH_GROUP/@SELECTED_INDEX", "SELECTED_LAYOUT", ZeroMigration::convertMarketWatchGroupIndex);
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/CHARTS_GROUP/@SELECTED_INDEX", "SELECTED_LAYOUT", ZeroMigration::convertChartsGroupIndex);
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/TOOLS_GROUP/@SELECTED_INDEX", "SELECTED_LAYOUT", ZeroMigration::convertToolsGroupIndex);
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/HELP_GROUP/@SELECTED_INDEX", "SELECTED_LAYOUT", ZeroMigration::convertHelpGroupIndex);
        // STARTUP_TAB_INDEX picks a group, so the last used layout is that group's already
        // converted selection, falling back to the group's first tab. For example, "1" gives
        // TRADE_GROUP: with SELECTED_LAYOUT "FOREX_TRADER" there the result is FOREX_TRADER,
        // otherwise getTab gives "TRADE".
        MigrationUtil.replaceAttribute(configuration,
                "//DESKTOP/@STARTUP_TAB_INDEX", "LAST_USED_LAYOUT", index -> {
                String groupName = getGroupName(index);
                // readAttribute returns null for a missing attribute, which takes the fallback
                // branch below.
                String selectedSubTab = MigrationUtil.readAttribute(configuration, "//DESKTOP/" + groupName + "/@SELECTED_LAYOUT");
                if (selectedSubTab != null && !selectedSubTab.isEmpty()) {
                    return selectedSubTab;
                } else {
                    return getTab(index);
                }
            });
    }

    /**
     * Converts numeric startup layout id to layout name.
     */
    private static String convertStartupLayout(String layoutIdString) {
        // A non-numeric id throws here, and the calling replaceAttribute catches it, so
        // STARTUP_LAYOUT keeps its old value. Ids with no case, such as 17, 22, 28, 32, 33,
        // anything above 42 and negatives, reach default and become "MONITOR".
        int layoutId = Integer.parseInt(layoutIdString);
        switch (layoutId) {
            case 1:
                return "MONITOR";
            case 2:
                return "FX_REPORT";
            case 3:
                return "ACCNT_STMT";
            case 4:
                return "TRADE";
            case 5:
                return "FOREX_TRADER";
            case 6:
                return "FUTURES_TRADER";
            case 7:
                return "ACTIVE_TRADER";
            case 8:
                return "PAIRS_TRADER";
            case 9:
                return "ADD_SIMULATED_TRADES";
            case 10:
                return "THINK BACK";
            case 11:
                return "Scanner";
            case 12:
                return "SPREAD HACKER";
            case 13:
                return "SPREADS";
            case 14:
                return "ISE_SPREADS";
            case 15:
                return "QUOTES";
            case 16:
                return "ALERTS";
            case 18:
                return "VISUALIZE";
            case 19:
                return "ROLLOVER";
            case 20:
                return "CALENDAR";
            case 21:
                return "TOS CHARTS";
            case 23:
                return "FLEX";
            case 24:
                return "MYTRADE";
            case 25:
                return "TRADE_FEEDS";
            case 26:
                return "TRADER LOG";
            case 27:
                return "VIDEOS";
            case 29:
                return "VOLATILITY_ANALYSIS";
            case 30:
                return "HELP";
            case 31:
                return "SYSTEM";
            case 34:
                return "Option Hacker";
            case 35:
                return "ROLLING_STRATEGIES";
            case 36:
                return "FUNDAMENTALS";
            case 37:
                return "CONTEXT_DESCRIPTORS";
            case 38:
                return "DISCLOSURES";
            case 39:
                return "EARNINGS_LAYOUT";
            case 40:
                return "FRED";
            case 41:
                return "HOMESCREEN";
            case 42:
                return "INVESTOOLS";
            // Default: MONITOR
            case 0:
            // Id 0 and every unlisted id share the MONITOR result.
            default:
                return "MONITOR";
        }
    }

    /**
     * The group converters index straight into a fixed array: "2" gives "FX_REPORT" here, while
     * "4" or a negative index throws ArrayIndexOutOfBoundsException and leaves the attribute
     * unconverted.
     */
    private static String convertAccountGroupIndex(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"MONITOR", "ACCNT_STMT", "FX_REPORT", "ROLLING_STRATEGIES"};
        return tabs[i];
    }

    private static String convertTradeGroupIndex(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"TRADE", "FOREX_TRADER", "FUTURES_TRADER", "ACTIVE_TRADER", "PAIRS_TRADER"};
        return tabs[i];
    }

    private static String convertAnalysisGroupIndex(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"ADD_SIMULATED_TRADES", "RISK_PROFILE", "PROBABILITY_ANALYSIS",
            "FRED", "THINK BACK", "FUNDAMENTALS", "EARNINGS_LAYOUT"};
        return tabs[i];
    }

    private static String convertScanGroupIndex(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"Scanner", "Option Hacker", "SPREAD HACKER", "SPREADS", "ISE_SPREADS"};
        return tabs[i];
    }

    private static String convertMarketWatchGroupIndex(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"QUOTES", "ALERTS", "VISUALIZE", "ROLLOVER", "CALENDAR"};
        return tabs[i];
    }

    private static String convertChartsGroupIndex(String indexString) {
        int i = Integer.parseInt(indexString);
        // Only indices 0 to 2 convert for the charts group; any larger index throws and is left as
        // it was.
        String[] tabs = {"TOS CHARTS", "FLEX", "VOLATILITY_ANALYSIS"};
        return tabs[i];
    }

    private static String convertToolsGroupIndex(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"MYTRADE", "TRADE_FEEDS", "TRADER LOG", "VIDEOS", "SHARED CONFIGS"};
        return tabs[i];
    }

    private static String convertHelpGroupIndex(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"HELP", "SYSTEM", "DISCLOSURES"};
        return tabs[i];
    }

    /**
     * Positions line up with getTab: for each index, getTab returns the first entry of that
     * group's converter array; for example, 2 gives ANALYZE and ADD_SIMULATED_TRADES. An index
     * outside 0 to 7 throws here first, so STARTUP_TAB_INDEX stays unchanged.
     */
    private static String getGroupName(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"ACCOUNT_GROUP", "TRADE_GROUP", "ANALYZE", "SCAN_GROUP",
                "MARKET_WATCH_GROUP", "CHARTS_GROUP", "TOOLS_GROUP", "HELP_GROUP"};
        return tabs[i];
    }

    /**
     * Called only when the selected group has no usable SELECTED_LAYOUT, so it supplies the
     * group's first tab as the last used layout.
     */
    private static String getTab(String indexString) {
        int i = Integer.parseInt(indexString);
        String[] tabs = {"MONITOR", "TRADE", "ADD_SIMULATED_TRADES", "Scanner",
                "QUOTES", "TOS CHARTS", "MYTRADE", "HELP"};
        return tabs[i];
    }
}
