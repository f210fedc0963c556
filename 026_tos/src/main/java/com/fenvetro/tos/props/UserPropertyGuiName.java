/*
 * Holds the on-screen labels for user settings and their choices as String constants. Each
 * constant is filled when its class is initialized, by a call to LocalizerHook.getString_u with a
 * dotted lookup key and an English phrase. The outer class carries setting titles and a few shared
 * choice words, and each nested static class gathers the choice labels of one setting, such as
 * quote speed or auto-lock timeout. The JVM initializes nested classes separately, so their
 * lookups run only when one of their own fields is first read. Every class here has only a private
 * constructor, so none is instantiated.
 */
package com.fenvetro.tos.props;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * List to standardize local named-string values UI translations
 */
public class UserPropertyGuiName {
    /**
     * The value comes from a method call, so it is not a compile-time constant. Other classes read
     * the field at run time instead of inlining the literal, and it cannot be used as a case label
     * in a switch on strings.
     */
    public static final String DEFAULT_ACCOUNT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultAccount", "Default account");
    /**
     * Fields run their initializers in textual order during one class initialization. If any
     * lookup call throws, the JVM raises ExceptionInInitializerError, and every later attempt to
     * use this class fails with NoClassDefFoundError.
     */
    public static final String LOCALIZATION_OF_TIME_ZONE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.LocalizatinOfTimeZone", "Localization of time zone");
    /**
     * Because the field is final, it keeps whatever text the lookup returned at initialization.
     * Nothing here repeats the lookup later in the session.
     */
    public static final String OLD_LAYOUT_DEFAULTS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.OldLayoutsDefaults", "Old layout defaults");
    /**
     * Its key, ending in PositionPLLayout, is also the prefix of the keys in the nested
     * PositionPLLayout class, which holds pairs such as Open, Day.
     */
    public static final String POSITION_P_L_LAYOUT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPLLayout", "Position P/L layout");
    /**
     * The nested FXPositionPLLayout class extends this same key with its own suffixes, such as
     * FXPositionPLLayout.UplFpl.
     */
    public static final String FX_POSITION_P_L_LAYOUT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.FXPositionPLLayout", "FX position P/L layout");
    public static final String POSITION_MARGIN_BP_EFFECT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionMarginBPEffect", "Position margin/BP effect");
    /**
     * From here through MERGED_ALIKE_CUSTOM_COLUMNS_OVERRIDE the titles concern grouping and
     * subgroups. None of them has a nested class of choice labels in this file.
     */
    public static final String GROUP_POSITIONS_BY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.GroupPositionsBy", "Group positions by");
    public static final String POSITIONS_SUBGROUPS_ON = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionsSubgroupsOn", "Positions subgroups on");
    public static final String MERGE_ALIKE_SUBGROUPS_ON = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MergeAlikeSubgroupsOn", "Merge alike subgroups on");
    public static final String SUBGROUPS_CUSTOM_ORDER = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.SubgroupsCustomOrder", "Subgroups custom order");
    public static final String MERGED_ALIKE_SYSTEM_COLUMN_OVERRIDE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MergedAlikeSystemColumnOverride", "Merged alike system column override");
    public static final String MERGED_ALIKE_CUSTOM_COLUMNS_OVERRIDE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MergedAlikeCustomColumnOverride", "Merged alike custom columns override");
    /**
     * The displayed English adds "over accounts", which the constant name leaves out. The key
     * suffix follows the constant name, and it is the key, not the text, that identifies the
     * entry.
     */
    public static final String SHARE_COLUMNS_CONFIGURATION = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShareColumnsConfiguration", "Share columns configuration over accounts");
    /**
     * MARK_NEWS and MARK_CORPORATE_ACTIONS have choice labels in the nested MarkNews and
     * MarkCorpActions classes. The second pairs with a nested class whose key segment is shortened
     * to MarkCorpActions.
     */
    public static final String MARK_NEWS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkNews", "Mark news");
    public static final String MARK_CORPORATE_ACTIONS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkCorporateActions", "Mark corporate actions");
    public static final String SHOW_NEWS_AND_CORPORATE_ACTIONS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowNewsAndCorporateActions", "Show news and corporate actions");
    public static final String INCLUDE_SYMBOLS_WITH_WORKING_ORDERS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.IncludeSymbolsWithWorkingOrders", "Include symbols with working orders");
    /**
     * The English text is longer than the constant name, ending in "of option symbols". Callers
     * get the whole phrase from the lookup.
     */
    public static final String SHOW_UNDERLYING_SYMBOLS_INSTEAD = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowUnderlyingSymbolsInstead", "Show underlying symbols instead of option symbols");
    public static final String MARK_ITM_POSITIONS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkITMPositions", "Mark ITM positions");
    /**
     * The literal uses escaped double quotes, so the English text itself contains quotation marks
     * around Positions.
     */
    public static final String LINES_IN_POSITIONS_TABLE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.LinesInPositionsTable", "Lines in \"Positions\" table");
    /**
     * Choice labels for this title are in the nested QuoteSpeed class, whose keys extend this key
     * with .RealTime, .Fast and so on.
     */
    public static final String QUOTE_SPEED = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.QuoteSpeed", "Quote speed");
    public static final String SHOW_CURSOR_HINTS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowCursorHints", "Show cursor hints");
    /**
     * The nested BetaWeight class holds the two choice labels, Standard and Fast, under keys that
     * begin BetaWeight rather than BetaCalculationMethod.
     */
    public static final String BETA_CALCULATION_METHOD = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.BetaCalculationMethod", "Beta calculation method");
    public static final String PL_DISPLAY_METHOD  = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PlDisplayMethod", "P/L display method");
    /**
     * The nested ColorWatchlistTicks class holds the two choices, Font color and Background.
     */
    public static final String PRICE_TICKS_COLOR_IN_WATCHLISTS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PriceTicksColor", "Price ticks color in watchlists");
    public static final String DEFAULT_ORDER_TYPE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultOrderType", "Default order type");
    public static final String STOCK_MPV_ROUNDING = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.StockMPVRounding", "Stock MPV rounding");
    public static final String DEFAULT_STOP_TYPE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultStopType", "Default stop type");
    public static final String DEFAULT_SPREAD_STOP_TYPE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultSpreadStopType", "Default spread stop type");
    /**
     * Bond and fund quantities each have a default label and an increment label, and general
     * orders have further pairs below. Separate keys let each be worded differently in a
     * translation.
     */
    public static final String DEFAULT_BOND_ORDER_QUANTITY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultBondOrderQuantity", "Default bond order quantity");
    public static final String BOND_ORDER_QUANTITY_INCREMENT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.BondOrderQuantityIncrement", "Bond order quantity increment");
    public static final String DEFAULT_FUND_ORDER_QUANTITY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultFundOrderQuantity", "Default fund order quantity");
    public static final String FUND_ORDER_QUANTITY_INCREMENT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.FundOrderQuantityIncrement", "Fund order quantity increment");
    /**
     * MAXIMUM_QUANTITY_OF_ORDERS and DEFAULT_QUANTITY_OF_ORDERS use keys ending
     * MaximumQuantityOrders and DefaultQuantityOrders, without "Of". The key must match letter for
     * letter, so a translation entry has to use this spelling.
     */
    public static final String MAXIMUM_QUANTITY_OF_ORDERS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MaximumQuantityOrders", "Maximum quantity of orders");
    public static final String DEFAULT_QUANTITY_OF_ORDERS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultQuantityOrders", "Default quantity of orders");
    public static final String ORDER_QUANTITY_INCREMENT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.OrderQuantityIncrement", "Order quantity increment");
    public static final String DEFAULT_QUANTITY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultQuantity", "Default quantity");
    public static final String QUANTITY_INCREMENT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.QuantityIncrement", "Quantity increment");
    public static final String TDW_TERMS_OF_USE_ACCEPTANCE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.TDWTermsOfUseAcceptance", "TDW Terms of Use Acceptance");
    public static final String POSITION_PERCENT_MAX_QUANTITY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPercentMaxQuantity", "Maximum order quantity offset for position percent quantity link order");
    public static final String MINIMUM_PRICE_INCREMENT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MinimumPriceIncrement", "Minimum price increment");
    public static final String SHOW_FX_ACCOUNT_INFO = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowFXAccountInfo", "Show FX account info");
    public static final String SHOW_EXPECTED_PRICE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowExpectedPrice", "Show expected price");
    public static final String WEEKLYS_AND_QUARTERLYS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.WeeklysAndQuarterlys", "Weeklys and Quarterlys");
    /**
     * MINIS is a one-word label, but it still goes through the lookup by key, so a translation can
     * replace it like any other.
     */
    public static final String MINIS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.Minis", "Minis");
    public static final String SHOW_ORDER_CONFIRMATION = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowOrderConfirmation", "Show order confirmation");
    public static final String SHARE_ORDERS_BY_DEFAULT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShareOrdersByDefault", "Share orders by default");
    public static final String SHARE_ON_MY_TRADE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShareOnMyTrade", "Share on myTrade");
    public static final String CLEAR_ORDER_AFTER_SENDING = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ClearOrderAfterSending", "Clear order after sending");
    public static final String AUTOSEND_WITH_SHIFT_CLICK = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutosendWithShiftClick", "Autosend with Shift-click");
    public static final String AT_ORDER_SUBMISSION_RATE_LIMIT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ATOrderSubmissionRateLimit", "AT order submission rate limit");
    public static final String AUTOSEND_AT_ORDER_ON_DOWN_CLICK = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutosendATOrderOnDownClick", "Autosend AT order on down-click");
    public static final String RESET_AT_ORDER_TEMPLATE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ResetATOrderTemplate", "Reset AT order template after sending");
    public static final String TCP_ORDERS_PORT_NUMBER = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.TCPOrdersPortNumber", "TCP-orders port number");
    public static final String NICKNAME = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.Nickname", "Nickname");
    public static final String NICKNAME_CHOSEN = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.NicknameChosen", "Nickname chosen");
    /**
     * The single quotes around admin_ are plain characters inside a Java string literal and need
     * no escaping.
     */
    public static final String ADD_ADMIN_PREFIX = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AddAdminPrefix", "Add the 'admin_' prefix");
    /**
     * E_MAIL and EMAIL_TRADE spell the word differently in their keys, EMail and EmailTrade. Key
     * strings are matched exactly, so translations must use each spelling as written.
     */
    public static final String E_MAIL = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.EMail", "e-mail");
    public static final String ALERT_FIELDS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AlertFields", "Alert fields");
    public static final String SOUND_ON_TRIGGER = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.SoundOnTrigger", "Sound on trigger");
    public static final String OPPOSITE_ALERTS_ARE_SILENT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.OppositeAlertsAreSilent", "Opposite alerts are silent by default");
    public static final String SWITCH_TO_ALERT_BOOK = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.SwitchToAlertBook", "Switch to Alert Book after creation");
    public static final String EMAIL_TRADE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.EmailTrade", "Email trade");

    /**
     * This sits apart between blank lines but is initialized in the same textual sequence as its
     * neighbours.
     */
    public static final String EMAIL_ROLLOVER_STRATEGY_EVENTS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.EmailRolloverStrategyEvents", "Email rollover strategy events");

    public static final String DEFAULT_FAVOURITE_PAGE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DefaultFavouritePage", "Default favourite page");
    public static final String STOCK_COMMISSION_CHOICE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.StockCommissionChoice", "Stock commission choice");
    public static final String DISPLAY_ACCOUNTS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DisplayAccounts", "Display accounts");
    public static final String SHOW_MESSAGE_CENTER_FOR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowMessageCenterFor", "Show message center for");
    public static final String SOUND_ON_TRADING_START_STOP = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.SoundOnTradingStartStop", "Sound on trading start/stop");
    public static final String ENABLE_CHAT_NOTIFICATION_SOUND = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.EnableChatNotificationSound", "Enable chat notification sound");
    public static final String LAST_VIEWED_HELP_SCENARIO = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.LastViewedHelpScenario", "Last viewed help scenario");
    /**
     * The English mixes a lower-case phrase with an upper-case one. The literal is passed to the
     * lookup unchanged.
     */
    public static final String NEW_LAYOUT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.NewLayout", "New layout for POSITION STATEMENT");
    public static final String SUBGROUPS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.Subroups", "Subgroups");
    public static final String AUTOCENTER_AT_PRICE_LADDER = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutocenterATPriceLadder", "Autocenter AT price ladder every");
    public static final String AUTOSAVE_LAYOUT_CONFIGURATION = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutosaveLayoutConfiguration", "Autosave layout configuration");
    public static final String SHOW_DIALOG_ON_DEMAND = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowDialogOnDemand", "Show dialog when entering OnDemand mode");
    /**
     * The six labels from here through GRID_DELETE_CONFIRMATION_MESSAGES are all worded as
     * negations, Don't show. They differ only in the operation named (load, overwrite or delete)
     * and in whether it concerns configurations or grids.
     */
    public static final String LOAD_MESSAGES = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.LoadMessages", "Don't show configuration confirmation load messages");
    public static final String OVERWRITE_MESSAGES =LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.OverwriteMessages", "Don't show configuration confirmation overwrite messages");
    public static final String DELETE_MESSAGES = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DeleteMessages", "Don't show configuration confirmation delete messages");
    /**
     * GRID_CONFIRMATION_MESSAGES speaks of grid load messages, although its name does not say
     * "load". Its siblings name overwrite and delete.
     */
    public static final String GRID_CONFIRMATION_MESSAGES = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.GridConfirmationMessages", "Don't show grid load confirmation messages");
    public static final String GRID_OVERWRITE_CONFIRMATION_MESSAGES = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.GridOverwriteConfirmationMessages", "Don't show grid overwrite confirmation messages");
    public static final String GRID_DELETE_CONFIRMATION_MESSAGES = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.GridDeleteConfirmationMessages", "Don't show grid delete confirmation messages");
    public static final String SYNCHRONIZE_WATCHLISTS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.SynchronizeWatchlists", "Synchronize watchlists");
    public static final String MENUS_FOR_NAVIGATION_TABS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MenusForNavigationTabs", "Menus for navigation tabs");
    public static final String ASSIGN_SUBGROUP = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AssignSubgroups", "Assign subgroup to closing orders");
    public static final String RISK_MONITOR_COLUMNS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.RiskMonitorColumns", "Risk Monitor Columns");
    public static final String VOLATILITY_CALCULATION_MODE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.VolatilityCalculationMode", "Volatility calculation mode");
    /**
     * The text is narrower than the constant name: Decimal places for Greeks, not decimal places
     * in general.
     */
    public static final String DECIMAL_PLACES = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DecimalPlaces", "Decimal places for Greeks");
    public static final String CURRENCY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.Currency", "Currency");
    /**
     * This key is separate from CURRENCY above, so the currency label and the setting title are
     * translated independently.
     */
    public static final String USD = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.USD", "US$");
    public static final String ASSOCIATED_ACCOUNT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AssociatedAccount", "Associated account ID");
    public static final String STREAMING_AVAILABLE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.StreamingAvailable", "Streaming available");
    public static final String PREFERRED_ORDER_EDITOR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PreferredOrderEditor", "Preferred order editor");
    public static final String PLAY_ORDER_FILLS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PlayOrderFills", "Play order fills sound");
    public static final String PLAY_FOREX_ORDER_FILLS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PlayForexOrderFills", "Play forex order fills sound");
    public static final String SHOW_THINKLOG_NOTES = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowThinkLogNotes", "Show thinkLog notes");
    public static final String ANALYZE_DATA_RECALCULATION = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AnalyzeDataRecalculation", "Analyze data recalculation");
    /**
     * The displayed sentence is far longer than the constant name. The key suffix
     * AnalyzeHoldRiskAtEpr follows the name, not the text.
     */
    public static final String ANALYZE_HOLD_RISK_AT_EPR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AnalyzeHoldRiskAtEpr", "Apply projected EPR to PM or REG-T accounts on Analyze tab");

    /**
     * The English keeps title case here, unlike most labels above. The lookup passes that casing
     * through as written.
     */
    public static final String MOST_RECENT_KEYWORDS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MostRecentKeywords", "Most Recent Keywords");

    // commonly used UI's
    public static final String UNLIMITED = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.Unlimited", "Unlimited");
    /**
     * Together with UNLIMITED above, these are generic choice words, shared by any setting that
     * references them rather than defined per setting.
     */
    public static final String DISABLED = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.Disabled", "Disabled");
    public static final String DO_NOT_SHOW = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.DoNotShow", "Do not show");
    public static final String SHOW = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.Show", "Show");
    public static final String SHOW_DELAYED = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ShowDelayed", "Show delayed");
    /**
     * ALL has a single key, so one translation serves every place that uses this field.
     */
    public static final String ALL = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.All", "All");
    /**
     * Its key is the prefix of the keys in the nested AutoLockTimeout class, which holds the nine
     * timeout choices.
     */
    public static final String AUTO_LOCK_TIMEOUT = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout", "Auto-lock timeout");
    public static final String SAVE_SCREENSHOTS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.SaveScreenshots", "Save screenshots in error reports");

    /**
     * The private constructor blocks instantiation from other classes; only the static fields are
     * used.
     */
    private UserPropertyGuiName() {}

    /**
     * Two labels listing column groups, Greeks and another set of figures, under keys that extend
     * the outer prefix with PositionLayout.
     */
    public static class PositionLayout {
        /**
         * The constructor is declared before the fields here but after them in
         * AnalyzeDataRecalculation. The position makes no difference, because constructors take no
         * part in static initialization.
         */
        private PositionLayout() {}

        public static final String GREEKS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionLayout.Greeks", "Delta, Gamma, Theta, Vega");
        public static final String OTHERS = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionLayout.Others", "Net shares, Stock price, Net Change, %Change");
    }

    /**
     * Seven labels naming which P/L figures are shown together. OPEN_DAY and DAY_OPEN list the
     * same two figures in opposite order and are separate entries with separate keys.
     */
    public static class PositionPLLayout {
        private PositionPLLayout() {}

        public static final String OPEN_DAY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPLLayout.OpenDay", "Open, Day");
        public static final String OPEN_YEAR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPLLayout.OpenYear", "Open, Year");
        public static final String DAY_YEAR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPLLayout.DayYear", "Day, Year");
        public static final String DAY_OPEN = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPLLayout.DayOpen", "Day, Open");

        /**
         * The PERCENT_ group pairs Percent with one other figure. Together with the four entries
         * above, that gives this class seven labels.
         */
        public static final String PERCENT_OPEN = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPLLayout.PercentOpen", "Percent, Open");
        public static final String PERCENT_DAY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPLLayout.PercentDay", "Percent, Day");
        public static final String PERCENT_YEAR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.PositionPLLayout.PercentYear", "Percent, Year");
    }

    /**
     * Six labels for the FX variant. OPEN_YEAR, PERCENT_OPEN and PERCENT_YEAR repeat English text
     * from PositionPLLayout but use keys under FXPositionPLLayout, so their translations can
     * differ from that class.
     */
    public static class FXPositionPLLayout {
        private FXPositionPLLayout() {}

        /**
         * UPL and FPL are shown as written; the key suffix UplFpl mirrors them.
         */
        public static final String UPL_FPL = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.FXPositionPLLayout.UplFpl", "UPL, FPL");
        public static final String FPL_OPEN = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.FXPositionPLLayout.FplOpen", "FPL, Open");
        public static final String OPEN_YEAR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.FXPositionPLLayout.OpenYear", "Open, Year");

        /**
         * As in PositionPLLayout, the Percent labels follow the plain pairs, here Percent with
         * FPL, Open or Year.
         */
        public static final String PERCENT_FPL = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.FXPositionPLLayout.PercentFpl", "Percent, FPL");
        public static final String PERCENT_OPEN = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.FXPositionPLLayout.PercentOpen", "Percent, Open");
        public static final String PERCENT_YEAR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.FXPositionPLLayout.PercentYear", "Percent, Year");
    }

    /**
     * Time spans for marking news, from NEVER up to 30 days. Field names encode unit and number;
     * for example, SEC_30 holds "30 seconds" and HOURS_24 holds "24 hours".
     */
    public static class MarkNews {
        private MarkNews() {}

        /**
         * NEVER appears in three nested classes with the same English text but a different key in
         * each, so a translation can word each one differently.
         */
        public static final String NEVER = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkNews.Never", "Never");
        public static final String SEC_30 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkNews.Sec30", "30 seconds");
        public static final String MIN_5 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkNews.Min5", "5 minutes");
        public static final String MIN_30 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkNews.Min30", "30 minutes");
        public static final String HOURS_24 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkNews.Hours24", "24 hours");
        public static final String DAYS_30 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkNews.Days30", "30 days");
    }

    /**
     * Horizons for marking corporate actions. Two count expirations (EXP_OUT_1, EXP_OUT_2), two
     * count weeks from now (WEEKS_4, WEEKS_8), and in field order the two kinds alternate.
     */
    public static class MarkCorpActions {
        private MarkCorpActions() {}

        public static final String NEVER = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkCorpActions.Never", "Never");
        public static final String EXP_OUT_1 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkCorpActions.ExpOut1", "1 exp out");
        public static final String WEEKS_4 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkCorpActions.Weeks4", "4 weeks from now");
        public static final String EXP_OUT_2 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkCorpActions.ExpOut2", "2 exp out");
        public static final String WEEKS_8 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkCorpActions.Weeks8", "8 weeks from now");
    }

    /**
     * Choices for marking ITM positions, from NEVER up to four weeks before expiration, in
     * increasing order of lead time.
     */
    public static class MarkItmPosition {
        private MarkItmPosition() {}

        public static final String NEVER = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkItmPosition.Never", "Never");
        public static final String WEEK_BEFORE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkItmPosition.WeekBefore", "Week before expiration");
        public static final String WEEKS_2 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkItmPosition.Weeks2", "2 weeks before expiration");
        public static final String WEEKS_4 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.MarkItmPosition.Weeks8", "4 weeks before expiration");
    }

    /**
     * Each choice states its maximum delay inside the text; for example, MODERATE reads "Moderate
     * (max delay 3 seconds)". The numbers exist only in these literals, so the labels have to be
     * edited by hand if the delays they describe change.
     */
    public static class QuoteSpeed {
        private QuoteSpeed() {}

        public static final String REAL_TIME = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.QuoteSpeed.RealTime", "Real-time (no delay)");
        public static final String FAST = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.QuoteSpeed.Fast", "Fast (max delay 1 second)");
        public static final String MODERATE = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.QuoteSpeed.Moderate", "Moderate (max delay 3 seconds)");
        public static final String SLOW = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.QuoteSpeed.Slow", "Slow (max delay 10 seconds)");
        public static final String DELAYED = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.QuoteSpeed.Delayed", "Delayed (max delay 15 seconds)");
    }

    /**
     * Only two choices, STANDARD and FAST. This FAST is a different field, with a different key,
     * from QuoteSpeed.FAST and AnalyzeDataRecalculation.FAST.
     */
    public static class BetaWeight {
        private BetaWeight() {}

        public static final String STANDARD = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.BetaWeight.Standard", "Standard");
        public static final String FAST = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.BetaWeight.Fast", "Fast");
    }

    /**
     * Two labels for where watchlist tick color is applied: Font color or Background.
     */
    public static class ColorWatchlistTicks {
        private ColorWatchlistTicks() {}

        public static final String FONT_COLOR = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ColorWatchlistTicks.FontColor", "Font color");
        public static final String BACKGROUND = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ColorWatchlistTicks.Background", "Background");
    }

    /**
     * The field name PIP_1_10 writes the fraction 1/10 with an underscore because / cannot appear
     * in a Java identifier. The text itself reads "1/10 Pip".
     */
    public static class ForexPriceIncrement {
        private ForexPriceIncrement() {}

        public static final String PIP_1_10 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ForexPriceIncrement.Pip110", "1/10 Pip");
        public static final String PIP_1 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.ForexPriceIncrement.Pip1", "1 Pip");
    }

    /**
     * Nine timeout labels, from 5 mins to 24 hrs. Field names put the unit first; for example,
     * MINS_55 holds "55 mins" and HRS_8 holds "8 hrs".
     */
    public static class AutoLockTimeout {
        private AutoLockTimeout() {}

        public static final String MINS_5 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Mins5", "5 mins");
        public static final String MINS_10 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Mins10", "10 mins");
        public static final String MINS_15 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Mins15", "15 mins");
        public static final String MINS_30 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Mins30", "30 mins");
        /**
         * MINS_55 sits between MINS_30 and HRS_2, so the labels stay in increasing order of time.
         */
        public static final String MINS_55 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Mins55", "55 mins");
        public static final String HRS_2 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Hrs2", "2 hrs");
        public static final String HRS_4 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Hrs4", "4 hrs");
        public static final String HRS_8 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Hrs8", "8 hrs");
        public static final String HRS_24 = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AutoLockTimeout.Hrs24", "24 hrs");
    }

    /**
     * Like QuoteSpeed, these labels put the maximum delay in the text, but over longer spans, from
     * no delay up to 5 minutes. REAL_TIME repeats the QuoteSpeed.REAL_TIME text under its own key.
     */
    public static class AnalyzeDataRecalculation {
        public static final String REAL_TIME = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AnalyzeDataRecalculation.RealTime", "Real-time (no delay)");
        /**
         * FAST here reads "max delay 5 seconds", while QuoteSpeed.FAST reads "max delay 1 second".
         * The constant names match, so callers must qualify by class to get the intended label.
         */
        public static final String FAST = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AnalyzeDataRecalculation.Fast", "Fast (max delay 5 seconds)");
        /**
         * STEADY exists only in this class; QuoteSpeed uses MODERATE for its middle choice.
         */
        public static final String STEADY = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AnalyzeDataRecalculation.Steady", "Steady (max delay 30 seconds)");
        public static final String SLOW = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AnalyzeDataRecalculation.Slow", "Slow (max delay 1 minute)");
        public static final String DELAYED = LocalizerHook.getString_u("commonuser.props.UserPropertyGuiName.AnalyzeDataRecalculation.Delayed", "Delayed (max delay 5 minutes)");

        /**
         * Placed after the fields, the constructor does not change static initialization, which
         * runs the field initializers above in textual order.
         */
        private AnalyzeDataRecalculation() {}
    }
}
