/*
 * Declares the application's user settings as static constants that are built once, in textual
 * order, when the class loads. Each setting comes from an AbstractProperty factory that gets a
 * storage key, a display name and a default. Choice settings also get two arrays of the same
 * length that line up by position: labels shown to the user and the values that are stored.
 * Integer settings also get two bounds around the default. Plain String, int and Boolean constants
 * hold the stored values that some of these choices use, so other code can compare against them.
 */
package com.fenvetro.tos.props;

import com.fenvetro.tos.enums.AccountFilter;
import com.fenvetro.tos.enums.ExpectedPrice;
import com.fenvetro.tos.util.PlatformUtil;

import org.jetbrains.annotations.NonNls;

/**
 * Stores user properties of TOS application.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class UserProperty {

    // The class has no instances; every setting is read through its static fields.
    private UserProperty() {
        // only static members here
    }

    // Boolean settings need only a key, a display name and a default value, here true.
    public static final AbstractProperty.Bool LOCALIZED_TIME_ZONE = AbstractProperty.Bool.create("LOCALIZED_TIME_ZONE",
        UserPropertyGuiName.LOCALIZATION_OF_TIME_ZONE, true);
    // These two strings are the values stored for the main layout choice, and the first of them is
    // also its default. They are compile-time constants, so the property below can use them during
    // class initialization even though their order in the file does not matter.
    @NonNls public static final String POSITION_MAIN_LAYOUT_GREEKS = "Delta, Gamma, Theta, Vega";
    @NonNls public static final String POSITION_MAIN_LAYOUT_OTHER = "Net shares, Stock price, Net Change, %Change";
    // Labels and values are paired by index, so the GREEKS label stores
    // POSITION_MAIN_LAYOUT_GREEKS and the OTHERS label stores POSITION_MAIN_LAYOUT_OTHER.
    // Reordering one array without the other would attach each label to the wrong stored string.
    public static final AbstractProperty.Str POSITION_MAIN_LAYOUT = AbstractProperty.Str.createByPreDefinedOptions("POSITION_MAIN_LAYOUT",
        UserPropertyGuiName.OLD_LAYOUT_DEFAULTS, POSITION_MAIN_LAYOUT_GREEKS, new String[]{
            UserPropertyGuiName.PositionLayout.GREEKS, UserPropertyGuiName.PositionLayout.OTHERS},
        new String[]{POSITION_MAIN_LAYOUT_GREEKS, POSITION_MAIN_LAYOUT_OTHER});
    // The default is picked once at class load from PlatformUtil.hasTDAWhiteLabel(): "Day, Open"
    // when that returns true and "Open, Day" otherwise. Both strings appear in the values array,
    // at indexes 3 and 0, so either default is one of the seven offered choices.
    public static final AbstractProperty.Str POSITION_PL_LAYOUT = AbstractProperty.Str.createByPreDefinedOptions("POSITION_PL_LAYOUT", UserPropertyGuiName.POSITION_P_L_LAYOUT,
        PlatformUtil.hasTDAWhiteLabel() ? "Day, Open" : "Open, Day",
            new String[] {UserPropertyGuiName.PositionPLLayout.OPEN_DAY, UserPropertyGuiName.PositionPLLayout.OPEN_YEAR, UserPropertyGuiName.PositionPLLayout.DAY_YEAR, UserPropertyGuiName.PositionPLLayout.DAY_OPEN,
                          UserPropertyGuiName.PositionPLLayout.PERCENT_OPEN, UserPropertyGuiName.PositionPLLayout.PERCENT_DAY, UserPropertyGuiName.PositionPLLayout.PERCENT_YEAR},
            new String[] {"Open, Day", "Open, YTD", "Day, YTD", "Day, Open", "Percent, Open", "Percent, Day", "Percent, YTD"});
    // The default "UPL, FPL" is the first of the six stored values and pairs with the UPL_FPL
    // label.
    public static final AbstractProperty.Str FX_POSITION_PL_LAYOUT = AbstractProperty.Str.createByPreDefinedOptions("FX_POSITION_PL_LAYOUT",
        UserPropertyGuiName.FX_POSITION_P_L_LAYOUT, "UPL, FPL", new String[]{
            UserPropertyGuiName.FXPositionPLLayout.UPL_FPL, UserPropertyGuiName.FXPositionPLLayout.FPL_OPEN,
            UserPropertyGuiName.FXPositionPLLayout.OPEN_YEAR, UserPropertyGuiName.FXPositionPLLayout.PERCENT_FPL,
            UserPropertyGuiName.FXPositionPLLayout.PERCENT_OPEN, UserPropertyGuiName.FXPositionPLLayout.PERCENT_YEAR},
            new String[] {"UPL, FPL", "FPL, Open", "Open, YTD", "Percent, FPL", "Percent, Open", "Percent, YTD"});
    // Both arrays take their entries from MarginColumnKey, with display names on one side and keys
    // on the other. The default is BP_EFFECT's key, which is the first stored value.
    public static final AbstractProperty.Str POSITION_MARGIN_COLUMN = AbstractProperty.Str.createByPreDefinedOptions("POSITION_MARGIN_COLUMN",
        UserPropertyGuiName.POSITION_MARGIN_BP_EFFECT, MarginColumnKey.BP_EFFECT.getKey(),
        new String[] {
            MarginColumnKey.BP_EFFECT.getGuiName(),
            MarginColumnKey.MARGIN_REQUIREMENT.getGuiName()
        },
        new String[] {
            MarginColumnKey.BP_EFFECT.getKey(),
            MarginColumnKey.MARGIN_REQUIREMENT.getKey()
        });
    // This uses the plain Str factory with no option arrays, and gives a literal display name and
    // the default "Type".
    public static final AbstractProperty.Str POSITION_ACCEPTOR = AbstractProperty.Str.create("POSITION_ACCEPTOR",
                                                                                             "Default position acceptor", "Type");
    // Grouping choices come from PositionGroupingKey in the order instrument, trade time, order.
    // Labels come from getGuiName, stored values come from getKey, and the default is the
    // instrument key at index 0.
    public static final AbstractProperty.Str POSITION_GROUPING = AbstractProperty.Str.createByPreDefinedOptions("POSITION_GROUPING", UserPropertyGuiName.GROUP_POSITIONS_BY,
                                                                                                                 PositionGroupingKey.INSTRUMENT.getKey(),
                                                                                                                 new String[] {PositionGroupingKey.INSTRUMENT.getGuiName(),
                                                                                                                               PositionGroupingKey.TRADE_TIME.getGuiName(),
                                                                                                                               PositionGroupingKey.ORDER.getGuiName()},
                                                                                                                 new String[] {PositionGroupingKey.INSTRUMENT.getKey(),
                                                                                                                               PositionGroupingKey.TRADE_TIME.getKey(),
                                                                                                                               PositionGroupingKey.ORDER.getKey()});

    // Both subgroup flags start off false.
    public static final AbstractProperty.Bool POSITIONS_SUBGROUPS_ON = AbstractProperty.Bool.create(
        "POSITIONS_SUBGROUPS_ON", UserPropertyGuiName.POSITIONS_SUBGROUPS_ON, false);

    public static final AbstractProperty.Bool MERGE_ALIKE_SUBGROUPS_ON = AbstractProperty.Bool.create(
            "MERGE_ALIKE_SUBGROUPS_ON", UserPropertyGuiName.MERGE_ALIKE_SUBGROUPS_ON, false);

    // Free-text string settings with an empty default: custom subgroup ordering and the two
    // merged-alike column overrides.
    public static final AbstractProperty.Str SUBGROUPS_CUSTOM_ORDERING = AbstractProperty.Str.create(
        "SUBGROUPS_CUSTOM_ORDERING", UserPropertyGuiName.SUBGROUPS_CUSTOM_ORDER, "");

    public static final AbstractProperty.Str MERGED_ALIKE_SYSTEM_COLUMNS_OVERRIDE = AbstractProperty.Str.create(
            "MERGED_ALIKE_SYSTEM_COLUMNS_OVERRIDE", UserPropertyGuiName.MERGED_ALIKE_SYSTEM_COLUMN_OVERRIDE, "");


    public static final AbstractProperty.Str MERGED_ALIKE_CUSTOM_COLUMNS_OVERRIDE = AbstractProperty.Str.create(
            "MERGED_ALIKE_CUSTOM_COLUMNS_OVERRIDE", UserPropertyGuiName.MERGED_ALIKE_CUSTOM_COLUMNS_OVERRIDE, "");



    public static final AbstractProperty.Bool SHARE_COLUMN_CONFIG = AbstractProperty.Bool.create(
        "SHARE_COLUMN_CONFIG", UserPropertyGuiName.SHARE_COLUMNS_CONFIGURATION, false);
    // The notes setting is an instance of its own subclass rather than a factory result, so its
    // behaviour is defined by ShowNotesProperty.
    public static final AbstractProperty.Str SHOW_NOTES = new ShowNotesProperty();
    // Each value is written as a product, so 30 * 60 = 1800 is the default and matches the MIN_30
    // label at index 3. The largest value, 30 * 24 * 60 * 60 = 2592000, still fits in an int and
    // lies within the 0 to Integer.MAX_VALUE bounds passed next to the default.
    public static final AbstractProperty.Int MARK_NEWS = AbstractProperty.Int.create("MARK_NEWS",
        UserPropertyGuiName.MARK_NEWS, 30 * 60, 0, Integer.MAX_VALUE, false,
        new String[] {UserPropertyGuiName.MarkNews.NEVER, UserPropertyGuiName.MarkNews.SEC_30, UserPropertyGuiName.MarkNews.MIN_5, UserPropertyGuiName.MarkNews.MIN_30, UserPropertyGuiName.MarkNews.HOURS_24, UserPropertyGuiName.MarkNews.DAYS_30},
        new int[] {0, 30, 5 * 60, 30 * 60, 24 * 60 * 60, 30 * 24 * 60 * 60});
    public static final AbstractProperty.Bool SHOW_NEWS_CORP_ACTIONS_ON_MONITOR = AbstractProperty.Bool.create(
        "SHOW_NEWS_CORP_ACTIONS_ON_MONITOR", UserPropertyGuiName.SHOW_NEWS_AND_CORPORATE_ACTIONS, true);
    public static final AbstractProperty.Bool SHOW_WORKING_ORDER_SYMBOLS = AbstractProperty.Bool.create(
        "SHOW_WORKING_ORDER_SYMBOLS", UserPropertyGuiName.INCLUDE_SYMBOLS_WITH_WORKING_ORDERS, true);
    public static final AbstractProperty.Bool SHOW_UNDERLYING_ONLY = AbstractProperty.Bool.create(
        "SHOW_UNDERLYING_ONLY", UserPropertyGuiName.SHOW_UNDERLYING_SYMBOLS_INSTEAD, false);
    // The ALL label is stored as Integer.MAX_VALUE, which equals the upper bound passed here. The
    // default 7 is the second value and pairs with WEEK_BEFORE.
    public static final AbstractProperty.Int MARK_ITM_POSITION = AbstractProperty.Int.create("MARK_ITM_POSITION",
        UserPropertyGuiName.MARK_ITM_POSITIONS, 7, 0, Integer.MAX_VALUE, false,
        new String[] {UserPropertyGuiName.MarkItmPosition.NEVER, UserPropertyGuiName.MarkItmPosition.WEEK_BEFORE, UserPropertyGuiName.MarkItmPosition.WEEKS_2, UserPropertyGuiName.MarkItmPosition.WEEKS_4, UserPropertyGuiName.ALL},
        new int[] {0, 7, 14, 28, Integer.MAX_VALUE});
    // Labels here are just the numbers as text. The default 7 lies inside the bounds 2 and 25,
    // which are also the smallest and largest offered values.
    public static final AbstractProperty.Int LINES_IN_POSITION = AbstractProperty.Int.create("LINES_IN_POSITION",
        UserPropertyGuiName.LINES_IN_POSITIONS_TABLE, 7, 2, 25, true,
        new String[] {"2", "4", "7", "11", "25"},
        new int[] {2, 4, 7, 11, 25});
    // Values are written as multiples of 1000, so the default 3000 is the third value and pairs
    // with MODERATE. The upper bound of 60 * 1000 = 60000 is larger than the biggest offered
    // value, 15000.
    public static final AbstractProperty.Int QUOTE_SPEED = AbstractProperty.Int.create("QUOTE_SPEED",
        UserPropertyGuiName.QUOTE_SPEED, 3 * 1000, 0, 60 * 1000, false,
        new String[] {UserPropertyGuiName.QuoteSpeed.REAL_TIME, UserPropertyGuiName.QuoteSpeed.FAST, UserPropertyGuiName.QuoteSpeed.MODERATE, UserPropertyGuiName.QuoteSpeed.SLOW, UserPropertyGuiName.QuoteSpeed.DELAYED},
        new int[] {0, 1 * 1000, 3 * 1000, 10 * 1000, 15 * 1000});
    // As in MARK_ITM_POSITION, the ALL label maps to Integer.MAX_VALUE, here at the last of the
    // seven positions.
    @Deprecated
    public static final AbstractProperty.Int STRIKE_QUANTITY = AbstractProperty.Int.create("STRIKE_QUANTITY",
        "Default strike quantity", 4, 1, Integer.MAX_VALUE, true,
        new String[] {"4", "5", "6", "7", "8", "9", UserPropertyGuiName.ALL},
        new int[] {4, 5, 6, 7, 8, 9, Integer.MAX_VALUE});
    public static final AbstractProperty.Bool DYNAMIC_CURSOR = AbstractProperty.Bool.create("DYNAMIC_CURSOR",
        UserPropertyGuiName.SHOW_CURSOR_HINTS, true);
    // These two strings are the stored values of the beta calculation choice, and STANDARD is its
    // default.
    @NonNls public static final String BETA_WEIGHTING_ALGORITHM_STANDARD = "Standard";
    @NonNls public static final String BETA_WEIGHTING_ALGORITHM_FAST= "Fast";
    public static final AbstractProperty.Str BETA_WEIGHTING_ALGORITHM = AbstractProperty.Str.createByPreDefinedOptions(
        "BETA_WEIGHTING_ALGORITHM", UserPropertyGuiName.BETA_CALCULATION_METHOD, BETA_WEIGHTING_ALGORITHM_STANDARD, new String[]{
            UserPropertyGuiName.BetaWeight.STANDARD, UserPropertyGuiName.BetaWeight.FAST},
            new String[]{BETA_WEIGHTING_ALGORITHM_STANDARD, BETA_WEIGHTING_ALGORITHM_FAST});
    // These strings are the stored values of the watchlist tick coloring choice, and the font
    // color string is its default.
    @NonNls public static final String COLOR_WATCHLIST_TICKS_TEXT = "Font color";
    @NonNls public static final String COLOR_WATCHLIST_TICKS_BACKGROUND = "Background";
    public static final AbstractProperty.Str COLOR_WATCHLIST_TICKS = AbstractProperty.Str.createByPreDefinedOptions("COLOR_WATCHLIST_TICKS",
        UserPropertyGuiName.PRICE_TICKS_COLOR_IN_WATCHLISTS, COLOR_WATCHLIST_TICKS_TEXT,
            new String[] {UserPropertyGuiName.ColorWatchlistTicks.FONT_COLOR, UserPropertyGuiName.ColorWatchlistTicks.BACKGROUND},
            new String[] {COLOR_WATCHLIST_TICKS_TEXT, COLOR_WATCHLIST_TICKS_BACKGROUND});
    // The default 10 is the last of the four values, and the lower bound is 1.
    public static final AbstractProperty.Int SPREAD_QUANTITY = AbstractProperty.Int.create("SPREAD_QUANTITY",
        UserPropertyGuiName.DEFAULT_QUANTITY_OF_ORDERS, 10, 1, Integer.MAX_VALUE, true,
        new String[] {"1", "2", "5", "10"},
        new int[] {1, 2, 5, 10});
    // This uses the same four values as the quantity above, but the default is 1.
    public static final AbstractProperty.Int SPREAD_QUANTITY_STEP = AbstractProperty.Int.create("SPREAD_QUANTITY_STEP",
        UserPropertyGuiName.ORDER_QUANTITY_INCREMENT, 1, 1, Integer.MAX_VALUE, true,
        new String[] {"1", "2", "5", "10"},
        new int[] {1, 2, 5, 10});
    // UNLIMITED is stored as Integer.MAX_VALUE, which is also the default and the upper bound. It
    // sits first, ahead of the ascending finite limits.
    public static final AbstractProperty.Int SPREAD_MAX_QUANTITY = AbstractProperty.Int.create("SPREAD_MAX_QUANTITY",
        UserPropertyGuiName.MAXIMUM_QUANTITY_OF_ORDERS, Integer.MAX_VALUE, 1, Integer.MAX_VALUE, true,
        new String[] {UserPropertyGuiName.UNLIMITED, "20", "50", "100", "500"},
        new int[] {Integer.MAX_VALUE, 20, 50, 100, 500});
    public static final AbstractProperty.Bool TDW_TERMS_OF_USE_ACCEPTANCE = AbstractProperty.Bool.create("TDW_TERMS_OF_USE_ACCEPTANCE", UserPropertyGuiName.TDW_TERMS_OF_USE_ACCEPTANCE, false);

    // These are plain int constants, not stored settings.
    public static final int PREDEFINED_CUSTOM_COLUMNS_COUNT = 19;
    public static final int MAX_CUSTOM_COLUMNS_COUNT = 100;
    public static final AbstractProperty.Bool SHOW_FOREX_ACCOUNT_INFO = AbstractProperty.Bool.create("SHOW_FOREX_ACCOUNT_INFO", 
        UserPropertyGuiName.SHOW_FX_ACCOUNT_INFO, true);
    // Labels and values come from AutoLockTimeoutHelper and are called during class
    // initialization, so those two arrays must have the same length and line up by position. The
    // default 1440 equals the upper bound passed here, and the lower bound is 0.
    public static final AbstractProperty.Int AUTO_LOCK_TIMEOUT = AbstractProperty.Int.create("AUTO_LOCK_TIMEOUT",
        UserPropertyGuiName.AUTO_LOCK_TIMEOUT, 1440,
        0, 1440, false,
        AutoLockTimeoutHelper.getGuiNames(), AutoLockTimeoutHelper.getValues());
    public static final AbstractProperty.Bool SAVE_SCREENSHOTS = AbstractProperty.Bool.create("SAVE_SCREENSHOTS", UserPropertyGuiName.SAVE_SCREENSHOTS, false);

    // A string setting with an empty default and a literal display name.
    public static final AbstractProperty.Str EMPTY_STRING = AbstractProperty.Str.create("EMPTY_STRING", "Empty string stub", "");
    // Labels and values come from the three ExpectedPrice constants, in the same order in both
    // arrays. The default is written as a literal string, so it is a valid choice only while it
    // equals one of those getValue results.
    public static final AbstractProperty.Str EXPECTED_PRICE = AbstractProperty.Str.createByPreDefinedOptions("EXPECTED_PRICE", 
        UserPropertyGuiName.SHOW_EXPECTED_PRICE, "Single orders only", new String[] {ExpectedPrice.NEVER_SHOWING.getGuiName(), ExpectedPrice.SINGLE_ORDERS_ONLY.getGuiName(), ExpectedPrice.ALWAYS_SHOWING.getGuiName()},
            new String[] {ExpectedPrice.NEVER_SHOWING.getValue(), ExpectedPrice.SINGLE_ORDERS_ONLY.getValue(), ExpectedPrice.ALWAYS_SHOWING.getValue()} );
    // This string and the next are plain name constants that are not passed to any property in
    // this class.
    @NonNls
    public static final String SHOW_GROUP_NAME = "Non-standard options types";
    @NonNls
    public static final String POSITION_STATEMENT_NAME = "Position statement";
    public static final AbstractProperty.Bool SHOW_WEEKLY_QUARTERLY_OPTIONS = AbstractProperty.Bool.create("SHOW_WEEKLY_QUARTERLY_OPTIONS",
        UserPropertyGuiName.WEEKLYS_AND_QUARTERLYS, true);
    public static final AbstractProperty.Bool SHOW_MINI_OPTIONS = AbstractProperty.Bool.create("SHOW_MINI_OPTIONS",
        UserPropertyGuiName.MINIS, true);
    // Order entry flags and their defaults: confirmation is shown, orders are not shared by
    // default, and the editor is cleared after sending.
    public static final AbstractProperty.Bool ORDER_CONFIRMATION = AbstractProperty.Bool.create("ORDER_CONFIRMATION",
        UserPropertyGuiName.SHOW_ORDER_CONFIRMATION, true);
    public static final AbstractProperty.Bool SHARE_ORDER_BY_DEFAULT = AbstractProperty.Bool.create(
        "SHARE_ORDER_BY_DEFAULT", UserPropertyGuiName.SHARE_ORDERS_BY_DEFAULT, false);
    public static final AbstractProperty.Bool SHARE_ORDER_ON_MY_TRADE = AbstractProperty.Bool.create(
        "SHARE_ORDER_ON_MY_TRADE", UserPropertyGuiName.SHARE_ON_MY_TRADE, true);
    public static final AbstractProperty.Bool CLEAR_ORDER_EDITOR = AbstractProperty.Bool.create("CLEAR_ORDER_EDITOR",
        UserPropertyGuiName.CLEAR_ORDER_AFTER_SENDING, true);
    public static final AbstractProperty.Bool ORDER_AUTO_SEND = AbstractProperty.Bool.create("ORDER_AUTO_SEND",
        UserPropertyGuiName.AUTOSEND_WITH_SHIFT_CLICK, false);
    // The default 500 is the middle of the three values, and the bounds are 0 and 60 * 1000 =
    // 60000.
    public static final AbstractProperty.Int AUTO_SEND_MIN_GAP = AbstractProperty.Int.create("AUTO_SEND_MIN_GAP",
        UserPropertyGuiName.AT_ORDER_SUBMISSION_RATE_LIMIT, 500, 0, 60 * 1000, true, new String[] {"0", "500", "1500"},
        new int[] {0, 500, 1500});
    public static final AbstractProperty.Bool AT_DOWN_WHILE_AUTO_SEND = AbstractProperty.Bool.create("AT_DOWN_WHILE_AUTO_SEND",
        UserPropertyGuiName.AUTOSEND_AT_ORDER_ON_DOWN_CLICK, true);
    public static final AbstractProperty.Bool AT_RESET_TEMPLATE = AbstractProperty.Bool.create("AT_RESET_TEMPLATE",
        UserPropertyGuiName.RESET_AT_ORDER_TEMPLATE, true);
    public static final AbstractProperty.Bool NICKNAME_CHOSEN = AbstractProperty.Bool.create("NICKNAME_CHOSEN",
        UserPropertyGuiName.NICKNAME_CHOSEN, false);
    // This setting and the two shortcut settings below pass an empty display name, unlike most
    // entries here.
    public static final AbstractProperty.Bool SETUP_NICKNAME_ONLY = AbstractProperty.Bool.create("SETUP_NICKNAME_ONLY",
        "", true);
    public static final AbstractProperty.Bool APPEND_ADMIN_PREFIX = AbstractProperty.Bool.create("APPEND_ADMIN_PREFIX",
        UserPropertyGuiName.ADD_ADMIN_PREFIX, true);
    // The shortcut mapping string defaults to "_" and has no option list.
    public static final AbstractProperty.Str SHORTCUT_MAPPING = AbstractProperty.Str.create("SHORTCUT_MAPPING", "", "_");
    public static final AbstractProperty.Bool SHORTCUT_PREVIEW = AbstractProperty.Bool.create("SHORTCUT_PREVIEW", "", true);
    @Deprecated
    public static final AbstractProperty.Str FAVOURITE_PAGE = AbstractProperty.Str.create("FAVOURITE_PAGE",
                                                                                   UserPropertyGuiName.DEFAULT_FAVOURITE_PAGE, "default");
    // Account display choices come from AccountFilter in the order all, new active, active. Labels
    // come from getGuiName, stored values from getKey, and the default is the ALL key.
    public static final AbstractProperty.Str ACCOUNT_FILTER = AbstractProperty.Str.createByPreDefinedOptions("ACCOUNT_FILTER", UserPropertyGuiName.DISPLAY_ACCOUNTS,
                                                                                                             AccountFilter.ALL.getKey(),
                                                                                                             new String[] {AccountFilter.ALL.getGuiName(),
                                                                                                                           AccountFilter.NEW_ACTIVE.getGuiName(),
                                                                                                                           AccountFilter.ACTIVE.getGuiName()},
                                                                                                             new String[] {AccountFilter.ALL.getKey(),
                                                                                                                           AccountFilter.NEW_ACTIVE.getKey(),
                                                                                                                           AccountFilter.ACTIVE.getKey()});
    // A stored value of 0 pairs with the DO_NOT_SHOW label. The default 5 sits between the bounds
    // 0 and 1000.
    public static final AbstractProperty.Int MESSAGE_CENTER_DISPLAY = AbstractProperty.Int.create("MESSAGE_CENTER_DISPLAY",
        UserPropertyGuiName.SHOW_MESSAGE_CENTER_FOR, 5, 0, 1000, true, new String[] {UserPropertyGuiName.DO_NOT_SHOW, "3", "5", "10"},
        new int[] {0, 3, 5, 10});
    // This is the only setting here passed AbstractProperty.GLOBAL, and the only choice setting
    // given a single array. The option strings themselves serve as its choices, and
    // "DEFAULT_OPTION" is the default.
    public static final AbstractProperty.Str SOUND_ON_TRADING_START_STOP = AbstractProperty.Str.createByPreDefinedOptions(
        AbstractProperty.GLOBAL, "SOUND_ON_TRADING_START_STOP", UserPropertyGuiName.SOUND_ON_TRADING_START_STOP,
        "DEFAULT_OPTION", new String[] {"TURNED_OFF_OPTION", "DEFAULT_OPTION", "CUSTOM_OPTION"});
    public static final AbstractProperty.Bool ENABLE_CHAT_NOTIFICATION_SOUND = AbstractProperty.Bool.create("ENABLE_CHAT_NOTIFICATION_SOUND", 
        UserPropertyGuiName.ENABLE_CHAT_NOTIFICATION_SOUND, true);
    // The storage key is "LAST_VIEWED_HELP", not the field name, so renaming the field does not
    // change what is stored. This short Int overload takes only a default of -1, with no bounds
    // and no options.
    public static final AbstractProperty.Int LAST_VIEWED_HELP_SCRIPT = AbstractProperty.Int.create("LAST_VIEWED_HELP",
        UserPropertyGuiName.LAST_VIEWED_HELP_SCENARIO, -1);
    public static final AbstractProperty.Bool POSITION_STATEMENT_NEW_LAYOUT_ENABLED = AbstractProperty.Bool.create(
        "POSITION_STATEMENT_NEW_LAYOUT_ENABLED", UserPropertyGuiName.NEW_LAYOUT, true);

    public static final AbstractProperty.Str SUBACCOUNTS = AbstractProperty.Str.create(
        "SUBACCOUNTS", UserPropertyGuiName.SUBGROUPS, "");
    public static final AbstractProperty.Bool SHOW_CNBC_PROMO_DIALOG = AbstractProperty.Bool.create(
        "SHOW_CNBC_PROMO_DIALOG", "", true);
    // The key ends in "_NEW" while the field name does not; the key string is what identifies the
    // stored value.
    public static final AbstractProperty.Bool TOSCHART_SHOW_THINKAI_MESSAGE = AbstractProperty.Bool.create(
        "TOSCHART_SHOW_THINKAI_MESSAGE_NEW","", true);
    // The bounds run from 3 up to 24 * 60 * 60 = 86400. The default 5 is the second of the four
    // offered values.
    public static final AbstractProperty.Int AT_AUTOCENTER_DELAY = AbstractProperty.Int.create("AT_AUTOCENTER_DELAY",
            UserPropertyGuiName.AUTOCENTER_AT_PRICE_LADDER, 5, 3, 24 * 60 * 60, true, new String[] {"3", "5", "10", "30"},
            new int[] {3, 5, 10, 30});
    public static final AbstractProperty.Bool LAYOUT_CONFIG_AUTOSAVE = AbstractProperty.Bool.create(
            "LAYOUT_CONFIG_AUTOSAVE", UserPropertyGuiName.AUTOSAVE_LAYOUT_CONFIGURATION, false);
    // The key "ONDEMAND_INFO_MESSAGE" differs from the field name, so code that looks the setting
    // up by key must use the string.
    public static final AbstractProperty.Bool SHOW_ONDEMAND_INFO_DIALOG = AbstractProperty.Bool.create("ONDEMAND_INFO_MESSAGE",
            UserPropertyGuiName.SHOW_DIALOG_ON_DEMAND, true);
    // These three flags and the three grid flags below all default to false.
    public static final AbstractProperty.Bool CONFIG_DONT_PROMPT_LOAD =
        AbstractProperty.Bool.create("CONFIG_DONT_PROMPT_LOAD", 
          UserPropertyGuiName.LOAD_MESSAGES, false);
    public static final AbstractProperty.Bool CONFIG_DONT_PROMPT_OVERWRITE =
        AbstractProperty.Bool.create("CONFIG_DONT_PROMPT_OVERWRITE", 
          UserPropertyGuiName.OVERWRITE_MESSAGES, false);
    public static final AbstractProperty.Bool CONFIG_DONT_PROMPT_DELETE =
        AbstractProperty.Bool.create("CONFIG_DONT_PROMPT_DELETE", 
          UserPropertyGuiName.DELETE_MESSAGES, false);
    public static final AbstractProperty.Bool GRID_DONT_PROMPT_LOAD =
            AbstractProperty.Bool.create("GRID_DONT_PROMPT_LOAD",
                    UserPropertyGuiName.GRID_CONFIRMATION_MESSAGES, false);
    public static final AbstractProperty.Bool GRID_DONT_PROMPT_OVERWRITE =
        AbstractProperty.Bool.create("GRID_DONT_PROMPT_OVERWRITE",
          UserPropertyGuiName.GRID_OVERWRITE_CONFIRMATION_MESSAGES, false);
    public static final AbstractProperty.Bool GRID_DONT_PROMPT_DELETE =
        AbstractProperty.Bool.create("GRID_DONT_PROMPT_DELETE", 
          UserPropertyGuiName.GRID_DELETE_CONFIRMATION_MESSAGES, false);
    // The stored key is "SYNC_WATCH_LISTS", which differs from the field name.
    public static final AbstractProperty.Bool SYNCHRONIZE_WATCHLISTS = AbstractProperty.Bool.create("SYNC_WATCH_LISTS",
        UserPropertyGuiName.SYNCHRONIZE_WATCHLISTS, false);
    // This is a key string only; no property is built for it in this class.
    @NonNls
    public static final String WATCHLIST_SYNC_METHOD_KEY = "WATCHLIST_SYNC_METHOD";

    // These three ints are the stored values of SHOW_SUBTAB_POPUP. They run 0, 1, 2 because that
    // property's bounds are ENABLED to DELAYED. A new mode numbered above 2 would fall outside
    // that range.
    public static final int SUBTAB_POPUP_ENABLED = 0;
    public static final int SUBTAB_POPUP_DISABLED = 1;
    public static final int SUBTAB_POPUP_DELAYED = 2;

    // The default is DELAYED (2), and the labels SHOW, DO_NOT_SHOW and SHOW_DELAYED pair with 0, 1
    // and 2.
    public static final AbstractProperty.Int SHOW_SUBTAB_POPUP = AbstractProperty.Int.create("SHOW_SUBTAB_POPUP",
        UserPropertyGuiName.MENUS_FOR_NAVIGATION_TABS, UserProperty.SUBTAB_POPUP_DELAYED, UserProperty.SUBTAB_POPUP_ENABLED, UserProperty.SUBTAB_POPUP_DELAYED, false,
        new String[]{UserPropertyGuiName.SHOW, UserPropertyGuiName.DO_NOT_SHOW, UserPropertyGuiName.SHOW_DELAYED},
        new int[]{UserProperty.SUBTAB_POPUP_ENABLED, UserProperty.SUBTAB_POPUP_DISABLED, UserProperty.SUBTAB_POPUP_DELAYED});

    // The key says SUBACCOUNT while the field says SUBGROUP; the key string is what is stored.
    public static final AbstractProperty.Bool SUBSTITUTE_SUBGROUP_IN_ORDER_EDITOR = AbstractProperty.Bool.create(
        "SUBSTITUTE_SUBACCOUNT_IN_ORDER_EDITOR", UserPropertyGuiName.ASSIGN_SUBGROUP, true);

    public static final AbstractProperty.Str RISK_MONITOR_COLUMNS = AbstractProperty.Str.create("RISK_MONITOR_COLUMNS",
        UserPropertyGuiName.RISK_MONITOR_COLUMNS, "");
    // This overload takes one more integer argument, 1, after the bounds 2 and 5; its role is
    // defined by AbstractProperty. The default 2 is the first of the four values.
    public static final AbstractProperty.Int GREEKS_DECIMAL_PLACES = AbstractProperty.Int.create("GREEKS_DECIMAL_PLACES",
            UserPropertyGuiName.DECIMAL_PLACES, 2, 2, 5, 1, true, new String[] {"2", "3", "4", "5"}, new int[] {2, 3, 4, 5});
    // These two constants name the two states of the boolean PREFERRED_ORDER_EDITOR: true means
    // the TOS editor and false means the snap ticket.
    public static final Boolean TOS_ORDER_EDITOR = Boolean.TRUE;
    public static final Boolean SNAP_TICKET = Boolean.FALSE;
    // The Boolean default TOS_ORDER_EDITOR is passed where the other boolean settings take a
    // literal.
    public static final AbstractProperty.Bool PREFERRED_ORDER_EDITOR = AbstractProperty.Bool.create("PREFERRED_ORDER_EDITOR",
            UserPropertyGuiName.PREFERRED_ORDER_EDITOR, TOS_ORDER_EDITOR);
    public static final AbstractProperty.Bool ORDER_FILLS_NOTIFICATION = AbstractProperty.Bool.create(
            "ORDER_FILLS_NOTIFICATION", UserPropertyGuiName.PLAY_ORDER_FILLS, false);
    public static final AbstractProperty.Bool FOREX_ORDER_FILLS_NOTIFICATION = AbstractProperty.Bool.create(
            "FOREX_ORDER_FILLS_NOTIFICATION", UserPropertyGuiName.PLAY_FOREX_ORDER_FILLS, false);
    // Values are written as products: 5 * 1000 = 5000, 30 * 1000 = 30000 (the default, STEADY), 60
    // * 1000 = 60000, and 5 * 60 * 1000 = 300000. The last one equals the upper bound.
    public static final AbstractProperty.Int ANALYSIS_CALCULATIONS_SPEED = AbstractProperty.Int.create(
            "ANALYSIS_CALCULATIONS_SPEED", UserPropertyGuiName.ANALYZE_DATA_RECALCULATION, 30 * 1000, 0, 5 * 60 * 1000, false,
            new String[] {UserPropertyGuiName.AnalyzeDataRecalculation.REAL_TIME, UserPropertyGuiName.AnalyzeDataRecalculation.FAST,
                          UserPropertyGuiName.AnalyzeDataRecalculation.STEADY, UserPropertyGuiName.AnalyzeDataRecalculation.SLOW,
                          UserPropertyGuiName.AnalyzeDataRecalculation.DELAYED},
            new int[] {0, 5 * 1000, 30 * 1000, 1 * 60 * 1000, 5 * 60 * 1000});
    public static final AbstractProperty.Bool ANALYZE_HOLD_RISK_AT_EPR = AbstractProperty.Bool.create(
            "ANALYZE_HOLD_RISK_AT_EPR", UserPropertyGuiName.ANALYZE_HOLD_RISK_AT_EPR, false);

    // A free-text string setting that starts empty.
    public static final AbstractProperty.Str MOST_RECENT_KEYWORDS = AbstractProperty.Str.create("MOST_RECENT_KEYWORDS", 
        UserPropertyGuiName.MOST_RECENT_KEYWORDS, "");
}
