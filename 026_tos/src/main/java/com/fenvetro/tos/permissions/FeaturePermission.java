/*
 * Defines a fixed set of feature permissions. Each constant carries a human-readable description
 * and a name that the constructor builds once by joining the "tos.feature." prefix with the
 * constant's identifier. getName and toString both return that joined name, so printing a constant
 * gives the same string a name lookup uses. The enum implements plain Permission rather than
 * ImplyingPermission, and it overrides no context method; CONTEXT is only exposed as a public
 * constant.
 */
package com.fenvetro.tos.permissions;

import com.fenvetro.security.auth.permissions.Permission;

/**
 * A set of feature permissions.
 */
public enum FeaturePermission implements Permission {
    /**
     * Each constant passes only its description, and its identifier becomes the tail of the
     * permission name. For example, ACCESS_THINK_ON_DEMAND is named
     * tos.feature.ACCESS_THINK_ON_DEMAND, so renaming a constant changes the string getName
     * returns.
     */
    ACCESS_THINK_ON_DEMAND("Access think:OnDemand feature."),
    SMS_AMH("SMS messaging after market hours"),
    SMS_DMH("SMS messaging during market hours"),
    PAIR_TRADING("Using pair trading interface/issuing pair orders"),
    FUTURES_SPREADS("Futures Spreads"),
    AGGREGATE_FUTURES_BY_PRODUCT("Aggregate Futures By Product"),
    FUTURES_CASH_BALANCE("Futures Cash Balance"),
    WATCH_CNBC_VIDEO("Watch CNBC Video"),
    WATCH_REUTERS_VIDEO("Watch Reuters Video"),
    WATCH_TT_VIDEO("Watch Tasty Trade Video"),
    WATCH_TDA_TV("Watch TD Ameritrade Network"),
    IOS_PUSH_NOTIFICATIONS("iOS Push Notifications"),
    PLACE_QTY_LINK_ORDERS("Place quantity link orders"),
    COVERED_CALL_ROLLING("Covered Call Rolling"),
    SHARE_CONFIG("Share Config Links"),
    SHARE_ORDER_TO_TOSMX("Share orders to tos.mx"),
    TAX_LOT_RELIEF_METHOD("Tax Lot Relief Method"),
    ACCESS_SUBGROUPS("Access Subgroups"),
    LISTS_SYNCHRONIZATION("Watchlists Synchronization"),
    SINGLE_OPTION_HACKER("Single Option Hacker"),
    BALANCES_HISTORY("Balances History"),
    ISE_SPREAD_BOOK("ISE Spread Book"),
    FUNDAMENTALS_TAB("Fundamentals Tab"),
    ICE_FUTURES("ICE Futures"),
    ICE_EU_FUTURES("ICE EU Futures"),
    DRAWING_ALERTS("Alerts based on chart drawings"),
    READ_THINKSTUFF("Read Trade Flash feed"),
    PATTERNS("Patterns on chart"),
    PATTERN_SCAN("Scan for Classic Patterns"),
    PRESESSION_TRADING("CBOE Presession Trading"),
    CREATE_TIME_AND_EVENT_ALERTS("Create time and event alerts"),
    CREATE_NEWS_ALERTS("Create news alerts"),
    ANALYZE_EARNINGS("Analyze Earnings"),
    EQUITY_DIRECT_EXCHANGE_ARCA("Equity Direct Exchange: ARCA"),
    EQUITY_DIRECT_EXCHANGE_NASDAQ("Equity Direct Exchange: NASDAQ"),
    EQUITY_DIRECT_EXCHANGE_IEX("Equity Direct Exchange: IEX"),
    EQUITY_DIRECT_EXCHANGE_BATS("Equity Direct Exchange: BATS"),
    EQUITY_DIRECT_EXCHANGE_EDGX("Equity Direct Exchange: EDGX"),
    EQUITY_DIRECT_EXCHANGE_MEMX("Equity Direct Exchange: MEMX"),
    SHOW_OAUTH_TOKENS_PANEL("Show the OAuth tokens settings tab"),
    SHOW_HOMESCREEN_TAB("Show Home Screen"),
    SHOW_HOMESCREEN_TICKERTAPE("Show Home Screen Ticker Tape"),
    EXTO("Extended Overnight Trading"),
    EXTO_FOR_GREEN_ACCOUNTS("Extended Overnight Trading For Green Accounts"),
    INVESTOOLS("Investools Education Tab"),
    ALLOW_STUDY_FILTERS("Scanner Study Filters"),
    ALLOW_MOBILE_SETTINGS_SYNC("Mobile Settings Sync"),
    RATING_CHANGE_ALERTS("Create rating change alert"),
    SHOW_THEO_NET_LIQ("Theo NetLiq"),
    SHOW_LEARNING_CENTER("Show Learning Center"),
    PORTFOLIO_ALERTS("Create portfolio alert"),
    SHOW_PHASE_SCORES_GADGET("Access Phase Scores Gadget"),
    MOBILE_ANALYZE_FUNCTIONALITY("Mobile Analyze functionality"),
    SHOW_SIMPLIFIED_CHART("Show Simplified Chart Mode"),
    ENABLE_AUTO_LOCK("Enable auto-lock"),
    MANDATORY_AUTO_LOCK("Mandatory auto-lock"),
    ADVANCED_ORDERS_FOR_GREEN_ACCOUNTS("Advanced orders for green accounts"),
    GREEN_AND_ORANGE_ACCOUNTS_LINKING("Green and orange accounts linking"),
    COMMISSION_OCD_FOR_GREEN_ACCOUNTS("Enable Commissions In OCD For Green Accounts"),
    SHOW_FEES_FOR_ADVANCED_ORDERS_GREEN_ACCOUNTS("Enable Fees In OCD For Advanced Orders Green Accounts"),
    NOTES_ON_TRADE("Enable Notes On Trade For Green Accounts"),
    COST_BASIS_PL_CALCULATION("Cost basis P/L calculation"),
    CHART_DESCRIBER("Access Chart Describer"),
    CHART_DESCRIBER_SIDEBAR_GADGET("Access Chart Describer Sidebar Gadget"),
    ALLOW_CONDITIONAL_ORDERS_FOR_GREEN_ACCOUNTS("Allow conditional orders for green accounts"),
    CRYPTO("Crypto"),
    ACCESS_THINKSCRIPT_VERSION_HISTORY("Access thinkScript Version History"),
    ACCESS_MOBILE_TRADER_BANKING("Access thinkorswim Mobile Banking"),
    MOBILE_FRACTIONAL_QUANTITY("Allow fractional quantity in mobile orders"),
    MOBILE_NODE_AFFINITY("Mobile node affinity"),
    DETACH_ORDER_EDITOR("Detach Order Editor"),
    ORDER_EDITOR_TABLE_SMART_COLUMNS("Enable smart columns in order editor"),
    NGOMS_FOREX_ENABLED("Enable Forex for Mobile Green Accounts"),
    NGOMS_FUTURES_ENABLED("Enable Futures for Mobile Green Accounts"),
    BOOK_MAP_ACCESS_INTERFACE("Bookmap: Access Bookmap interface"),
    BOOK_MAP_VIEW_ALL_SYMBOLS("Bookmap: View all symbols in Bookmap"),
    ENABLE_SHARED_ITEM_VERSIONING("Enable versioning of shared items"),
    USE_NGOMS_REST_FOR_HISTORICAL_DATA("Use ngOMS REST for historical data"),
    PERSONALIZED_NEWS("Personalized News"),
    PERSONALIZED_INDUSTRY_NEWS("Personalized News by Industry"),
    SEARCH_NEWS_BY_KEYWORD_ACCESS("Search News by Keyword Access"),
    PORTFOLIO_BASED_UPDATES("Create Portfolio-based updates"),
    SUPPORT_CHAT_FAQS_OPTION("Support Chat: Support FAQs option"),
    CHAT_SEMINARS("Access Seminars tab"),
    ENABLE_NGOMS_HISTORICAL_NOTES_POLLING("Enable ngOMS Historical Notes Polling"),
    BYPASS_GLOBAL_CUSTOM_COLUMN_THRESHOLD("Custom Column Subscription Limit Override"),
    ALLOCATION_GROUP_FOR_GREEN_ACCOUNTS("Allocation Group for Green Accounts"),
    ACCESS_SCHWAB_INTEGRATION_HUB_LINK("Access Schwab Integration Hub Link"),
    WATCH_LIST_LAZY_LOADING("Watchlist lazy loading"),
    VIEW_SNAP_QUOTE_IN_OCD("View Snap Quote in the Order Confirmation Dialog"),
    HIDE_OE_SNAP_TICKET("Hide Snap Ticket subtab in Order Entry Panel"),
    COMMISSION_FOR_GREEN_ACCOUNTS_FOR_SIMULATED_TRADES("Commissions for Green Accounts for Simulated Trades"),
    COMMISSION_AND_FEE_YTD_FOR_GREEN_ACCOUNTS("Commissions and Fees YTD for Green Accounts"),
    FIVE_DAY_NETLIQ_AND_DAY_TRADES_FOR_GREEN_ACCOUNTS("Five-Day NetLiq and Day Trades for Green Accounts"),
    POSITION_STATEMENT_OLD_LAYOUT("Access Old layout on Position Statement"),
    THINKSCRIPT_IDE("Access thinkScript IDE"),
    NGOMS_FUTURES_STATEMENTS("Display Futures Statements for Green Accounts"),
    SYNC_NGOMS_FUTURE_MARGIN_PROFILE("Sync NgOMS Future Margin Profile"),
    NGOMS_FOREX_STATEMENTS("Display Forex Statements for Green Accounts"),
    /**
     * The escaped quotes put literal double quotes inside the description text around Portfolio,
     * Uniform Stress Test.
     */
    UNIFORM_STRESS_MODE_ON_ANALYZE("Enable \"Portfolio, Uniform Stress Test\" mode for Analyze"),
    FILTER_THINKLOG_NOTES_BY_ACCOUNT("Filter Standalone ThinkLog Notes by Accounts"),
    ASYNC_INSTRUMENT_MESSAGE_PROCESS("Process instrument messages asynchronously"),
    TOGGLE_AUTO_POSITION_EFFECT("Toggle Auto Position Effect for green accounts"),
    TCP_ORDERS("Allow TCP-Orders port setting in UserGUI"),
    SHOW_SCHWAB_WEB_BUTTON("Show the schwab.com button"),
    /**
     * This semicolon ends the constant list so that fields and methods can follow. New constants
     * go above it, each ending in a comma, without editing this line.
     */
    ;

    /**
     * A prefix shared by all feature permissions.
     */
    private static final String PREFIX = "tos.feature.";

    /**
     * Custom context for this permission.
     */
    public static final String CONTEXT = "tos.feature";

    /**
     * Set once per constant while the enum class initializes and final afterwards, so getName
     * returns the same string instance on every call.
     */
    private final String permissionName;
    /**
     * Stored exactly as the constant passed it. It is only returned by getDescription and plays no
     * part in the name.
     */
    private final String description;

    /**
     * Runs once for each constant during class initialization, in declaration order, and name()
     * already returns the identifier here. PREFIX may be read in an enum constructor only because
     * it is a compile-time constant String; a non-constant static field referenced here would not
     * compile. Example: "tos.feature." + "CRYPTO" gives "tos.feature.CRYPTO".
     */
    private FeaturePermission(String description) {
        permissionName = PREFIX + name();
        this.description = description;
    }

    /**
     * Returns the precomputed prefixed name rather than the bare identifier from name().
     */
    @Override
    public String getName() {
        return permissionName;
    }

    /**
     * Returns the text given in the constant declaration, which is free-form and not unique across
     * constants.
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Overridden so that string conversion yields the prefixed permission name instead of the
     * default enum identifier. Logging a constant therefore shows e.g. tos.feature.CRYPTO, not
     * CRYPTO.
     */
    @Override
    public String toString() {
        return getName();
    }
}
