/*
 * Holds string ids for user-interface layouts and tab groups, plus deprecated alternate ids and a
 * fixed set of six layouts grouped as special. Only constants exist, and the string value, not the
 * constant name, is the id: ACTIVITY_AND_POSITION_LAYOUT, for instance, holds MONITOR.
 */
package com.fenvetro.tos.ui.user;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/*
 * Collection of string identifiers representing different user interface layouts.
 */
@NonNls
public final class Layouts {

    /**
     * The private constructor blocks instances, so the class serves only as a namespace for
     * constants.
     */
    private Layouts() {}

    /**
     * Most ids use upper case with underscores, but some use spaces or mixed case; string equality
     * is exact, so each must be copied character for character.
     */
    public static final String DUMMY_LAYOUT                 = "DUMMY";
    public static final String HOMESCREEN_LAYOUT            = "HOMESCREEN";
    public static final String ACTIVITY_AND_POSITION_LAYOUT = "MONITOR";
    public static final String ACCOUNT_STATEMENT_LAYOUT     = "ACCNT_STMT";
    /**
     * QUOTE_ORDER_LAYOUT is the id TRADE, which is distinct from the tab group id TRADE_GROUP
     * below.
     */
    public static final String QUOTE_ORDER_LAYOUT           = "TRADE";
    public static final String ACTIVE_TRADER_LAYOUT         = "ACTIVE_TRADER";
    public static final String FOREX_TRADER_LAYOUT          = "FOREX_TRADER";
    public static final String ROLLING_STRATEGIES_LAYOUT    = "ROLLING_STRATEGIES";
    public static final String FUTURES_TRADER_LAYOUT        = "FUTURES_TRADER";
    public static final String PAIRS_TRADER_LAYOUT          = "PAIRS_TRADER";
    public static final String ORDER_ENTRY_LAYOUT           = "ORDER_ENTRY";
    public static final String ORDER_BOOK_LAYOUT            = "ORDER_BOOK";
    public static final String COMBINED_NEWS_LAYOUT         = "COMBINED_NEWS";
    public static final String ADD_SIMULATED_TRADES_LAYOUT  = "ADD_SIMULATED_TRADES";
    public static final String RISK_PROFILE_LAYOUT          = "RISK_PROFILE";
    public static final String PROBABILITY_ANALYSIS_LAYOUT  = "PROBABILITY_ANALYSIS";
    /**
     * This id has a space, not an underscore, so THINK_BACK would not equal it.
     */
    public static final String THINK_BACK_LAYOUT            = "THINK BACK";
    public static final String FUNDAMENTALS_LAYOUT          = "FUNDAMENTALS";
    public static final String FRED_LAYOUT                  = "FRED";
    public static final String CALENDAR_LAYOUT              = "CALENDAR";
    public static final String SPREADS_LIST_LAYOUT          = "SPREADS";
    public static final String ISE_SPREADS_BOOK             = "ISE_SPREADS";
    /**
     * Mixed case: Scanner and SCANNER are different strings under equals and in a HashSet.
     */
    public static final String STOCK_HACKER_LAYOUT          = "Scanner";
    public static final String OPTION_HACKER_LAYOUT         = "Option Hacker";
    public static final String SPREAD_HACKER_LAYOUT         = "SPREAD HACKER";
    public static final String FULL_QUOTE_LAYOUT            = "QUOTES";
    public static final String QUOTE_ALERT_LAYOUT           = "ALERTS";
    public static final String OVERNIGHT_LAYOUT             = "ROLLOVER";
    public static final String TOS_CHARTS_LAYOUT            = "TOS CHARTS";
    public static final String QUOTE_WIDGET_CHART_LAYOUT    = "QUOTE_WIDGET_CHART";
    public static final String ECONOMIC_WIDGET_CHART_LAYOUT = "ECONOMIC_WIDGET_CHART";
    public static final String FLEX_LAYOUT                  = "FLEX";
    public static final String VIDEOS_LAYOUT                = "VIDEOS";
    public static final String THINK_SCRIPT_IDE_LAYOUT      = "THINK_SCRIPT_IDE";
    public static final String SHARED_CONFIGS_LAYOUT        = "SHARED CONFIGS";
    public static final String FOREX_REPORT_LAYOUT          = "FX_REPORT";
    public static final String MYTRADE_LAYOUT               = "MYTRADE";
    public static final String MYTRADE_FEEDS_LAYOUT         = "TRADE_FEEDS";
    public static final String TRADER_LOG_LAYOUT            = "TRADER LOG";
    public static final String WEB_LINKS_LAYOUT             = "HELP";
    public static final String DEBUG_LAYOUT                 = "SYSTEM";
    public static final String DISCLOSURES_LAYOUT           = "DISCLOSURES";
    public static final String CD_TREE_LAYOUT               = "CONTEXT_DESCRIPTORS";
    /**
     * Here the value matches the constant name, GADGET_STACK_LAYOUT, unlike most ids in this
     * class.
     */
    public static final String GADGET_STACK_LAYOUT          = "GADGET_STACK_LAYOUT";
    public static final String PRODUCT_DEPTH_LAYOUT         = "VOLATILITY_ANALYSIS";
    public static final String VISUALIZE_LAYOUT             = "VISUALIZE";
    public static final String LEVEL2_GRID                  = "LEVEL2 GRID";
    /**
     * ORDER_BOOK holds ORDER BOOK with a space, while ORDER_BOOK_LAYOUT holds ORDER_BOOK with an
     * underscore, so the two ids are distinct.
     */
    public static final String ORDER_BOOK                   = "ORDER BOOK";
    public static final String ALERT_BOOK                   = "ALERT BOOK";
    public static final String CHAT_FRAME                   = "CHAT FRAME";
    public static final String SUPPORT_FRAME                = "SUPPORT FRAME";
    public static final String SUPPORT_FAQS                 = "SUPPORT FAQS";
    public static final String TRADER_INTERFACE             = "TRADER INTERFACE";
    public static final String COMPANY_PROFILE              = "COMPANY PROFILE";
    public static final String MESSAGE_CENTER_LAYOUT        = "MESSAGE_CENTER_LAYOUT";
    public static final String VIDEO_PANEL                  = "VIDEO_PANEL";
    public static final String TRADER_TV_VIDEO_PANEL        = "TRADER_TV_VIDEO_PANEL";
    public static final String EARNINGS_LAYOUT              = "EARNINGS_LAYOUT";
    public static final String BOOK_MAP_LAYOUT              = "BOOK_MAP_LAYOUT";
    public static final String LEARNING_CENTER_LAYOUT       = "LEARNING_CENTER";
    public static final String INVESTOOLS_LAYOUT            = "INVESTOOLS";
    public static final String SIMPLE_CHART_LAYOUT          = "SIMPLE_CHART";
    public static final String TICKER_TAPE_LAYOUT           = "TICKER_TAPE_LAYOUT";
    /**
     * ANALYSIS_GROUP_LAYOUT holds ANALYZE_GROUP, worded differently from its name, and it is
     * public, unlike the package-private tab group ids below.
     */
    public static final String ANALYSIS_GROUP_LAYOUT        = "ANALYZE_GROUP";

    // Tab groups
    static final String ACCOUNT_GROUP_LAYOUT = "ACCOUNT_GROUP";
    /**
     * These tab group ids, like ACCOUNT_GROUP above, are package-private, so only classes in this
     * package can reference them.
     */
    static final String TRADE_GROUP_LAYOUT = "TRADE_GROUP";
    static final String SCAN_GROUP_LAYOUT = "SCAN_GROUP";
    static final String MARKET_WATCH_GROUP_LAYOUT = "MARKET_WATCH_GROUP";
    static final String CHARTS_GROUP_LAYOUT = "CHARTS_GROUP";
    static final String TOOLS_GROUP_LAYOUT = "TOOLS_GROUP";
    static final String EDUCATION_GROUP_LAYOUT = "EDUCATION_GROUP";
    static final String HELP_GROUP_LAYOUT = "HELP_GROUP";

    // Old layout names

    @Deprecated
    public static final String ACTIVE_TRADER_OLD = "ACTION TRADER";

    /**
     * This is paired by name with STOCK_HACKER_LAYOUT but holds SCAN, not Scanner, so a check for
     * one id never matches the other.
     */
    @Deprecated
    public static final String STOCK_HACKER_OLD = "SCAN";

    /**
     * This differs from ACCOUNT_STATEMENT_LAYOUT's ACCNT_STMT in spelling and contains an
     * apostrophe and a space.
     */
    @Deprecated
    public static final String ACCOUNT_STATEMENT_LAYOUT_OLD = "ACC'T STMT";

    /**
     * QUOTE lacks the trailing S, so it never equals FULL_QUOTE_LAYOUT.
     */
    @Deprecated
    public static final String FULL_QUOTE_LAYOUT_OLD = "QUOTE";

    /**
     * The ids are copied into a HashSet and wrapped unmodifiable, so add or remove throws
     * UnsupportedOperationException. Contains matches exact strings, and the six values are
     * distinct, so the set has six elements: contains("MONITOR") is true while contains("monitor")
     * is false.
     */
    public static final Set<String> SPECIAL_LAYOUTS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    ACTIVITY_AND_POSITION_LAYOUT,
                    PRODUCT_DEPTH_LAYOUT,
                    DEBUG_LAYOUT,
                    WEB_LINKS_LAYOUT,
                    HOMESCREEN_LAYOUT,
                    THINK_SCRIPT_IDE_LAYOUT
            ))
    );
}
