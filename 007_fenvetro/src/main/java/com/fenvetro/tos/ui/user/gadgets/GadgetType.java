/*
 * Lists the kinds of gadget a user can open. Each kind carries two names: a visible name read
 * through LocalizerHook, and a fixed English configuration name that findByConfigurationName
 * matches to turn a stored name back into a constant. A static map, filled once when the class
 * loads, holds short forms for some kinds; getAbbreviations puts the visible name in front of
 * them, longest form first. Two public arrays group constants for callers, and two legacy names
 * still resolve to their current constants.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public enum GadgetType {
    /**
     * Each constant passes a localizer key with an English default as its visible name, plus a
     * literal configuration name that does not change with the locale, so a stored configuration
     * name always resolves the same way.
     */
    LIVE_NEWS(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.LiveNews", "Live News"), "Live News"),
    CHART(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Chart", "Chart"), "Chart"),
    CHART_2(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Chart2", "Chart2"), "Chart2"),
    CHART_3(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Chart3", "Chart3"), "Chart3"),
    LEVEL_II(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Level2", "Level II"), "Level II"),
    DASHBOARD(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Dashboard", "Dashboard"), "Dashboard"),
    ACTIVETRADER(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Activetrader", "Active Trader"), "Active Trader"),
    TIME_SALES(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.TimeSales", "Times And Sales"), "Times And Sales"),
    BIG_BUTTONS(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.BigButtons", "Big Buttons"), "Big Buttons"),
    WATCHLIST(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Watchlist", "Watchlist"), "Watchlist"),
    QUICK_QUOTE(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.QuickQuote", "Quick Quote"), "Quick Quote"),
    LIVE_AUDIO(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.LiveAudio", "Live Audio"), "Live Audio"),
    /**
     * A stored "Trader TV" and the legacy OLD_LIVE_VIDEO_NAME both resolve to this constant.
     */
    LIVE_VIDEO(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.LiveVideo", "Trader TV"), "Trader TV"),
    SCRATCH_PAD(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.ScratchPad", "Scratch Pad"), "Scratch Pad"),
    CALCULATOR(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Calculator", "Calculator"), "Calculator"),
    MINE_SWEEPER(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.MineSweeper", "Mine Sweeper"), "Mine Sweeper"),
    TETRIS(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Tetris", "Tetris"), "Tetris"),
    LINES(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Lines", "Lines"), "Lines"),
    MARKET_DEPTH(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.MarketDepth", "Market Depth"), "Market Depth"),
    QUICK_CHART(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.QuickChart", "Quick Chart"), "Quick Chart"),
    CHART_DESCRIBER(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.ChartDescriber", "Chart Describer"), "Chart Describer"),
    COMPOSITE(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Composite", "Composite"), "Composite"),
    ACTIVE_ACCOUNT(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.ActiveAccount", "Account Info"), "Account Info"),
    TRADE(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Trade", "Trade"), "Trade"),
    /**
     * Its configuration name is "Use the News"; findByConfigurationName also maps the legacy
     * OLD_MIDNIGHT_TRADER_NAME here. It is the only constant with a tooltip.
     */
    MIDNIGHT_TRADER(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.MidnightTrader", "Use the News"), "Use the News"),
    PAIRS_TRADING(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.ParisTrading", "Pairs Trading"), "Pairs Trading"),
    FX_CURRENCY_MAP(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.FxCurrencyMap", "FX Currency Map"), "FX Currency Map"),
    COMPANY_PROFILE(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.CompanyProfile", "Company Profile"), "Company Profile"),
    MESSAGE_CENTER(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.MessageCenter", "Message Center"), "Message Center"),
    THINKSTUFF(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Thinkstuff", "Trade Flash"), "Trade Flash"),
    PHASE_SCORES(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.PhaseScores", "Phase Scores"), "Phase Scores"),
    BOOK_MAP(LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.Bookmap", "Bookmap"), "Bookmap");

    public static final @NonNls String OLD_MIDNIGHT_TRADER_NAME = "Midnight Trader";
    public static final @NonNls String OLD_LIVE_VIDEO_NAME = "CNBC Live TV";

    /**
     * Holds eight types in an ArrayList, so callers holding this shared instance can add or remove
     * entries.
     */
    public static final Collection<GadgetType> AVALAIBLE_TYPES = new ArrayList<GadgetType>(Arrays.asList(
            LIVE_NEWS, CHART, LEVEL_II, DASHBOARD, ACTIVETRADER, TIME_SALES, PHASE_SCORES, PAIRS_TRADING));

    public static final String MIDNIGHT_TRADER_TIP = LocalizerHook.getString_u("userrealbase.gadgets.GadgetType.MidnightTraderTip",
            "Use the News gadget allows you to follow symbols that are featured in the latest news");

    /**
     * Enum constants are built before the other static fields, and static initializers run in
     * textual order. This map therefore exists before the static block below fills it, and keys
     * not put there map to null. Each array is kept shortest-last, as passed.
     */
    private static final Map<GadgetType, String[]> ABBR = new EnumMap<GadgetType, String[]>(GadgetType.class);

    static {
        putAbbreviations(LIVE_NEWS, GadgetConstants.LIVE_NEWS_SHORT, GadgetConstants.LIVE_NEWS_SHORTEST);
        putAbbreviations(CHART, GadgetConstants.CHART_SHORT, GadgetConstants.CHART_SHORTEST);
        putAbbreviations(CHART_2, GadgetConstants.CHART_SHORT_2, GadgetConstants.CHART_SHORTEST_2);
        putAbbreviations(CHART_3, GadgetConstants.CHART_SHORT_3, GadgetConstants.CHART_SHORTEST_3);
        putAbbreviations(LEVEL_II, GadgetConstants.LEVEL_II_SHORT, GadgetConstants.LEVEL_II_SHORTEST);
        putAbbreviations(DASHBOARD, GadgetConstants.DASHBOARD_SHORT);
        putAbbreviations(ACTIVETRADER, GadgetConstants.ACTIVE_TRADER_SHORT);
        putAbbreviations(TIME_SALES, GadgetConstants.TIMES_SALES_SHORT, GadgetConstants.TIMES_SALES_SHORTEST);
        putAbbreviations(BIG_BUTTONS, GadgetConstants.BIG_BUTTONS_SHORT, GadgetConstants.BIG_BUTTONS_SHORTEST);
        putAbbreviations(TRADE, GadgetConstants.TRADE_SHORT);
        putAbbreviations(PHASE_SCORES, GadgetConstants.PHASE_SCORES);
    }

    /**
     * Localized text, or null, in which case getVisibleName falls back to name().
     */
    private final String visibleName;
    private final String configurationName;

    GadgetType(String visibleName, String configurationName) {
        this.visibleName = visibleName;
        this.configurationName = configurationName;
    }

    public String getVisibleName() {
        return visibleName != null ? visibleName : name();
    }

    public String getConfigurationName() {
        return configurationName;
    }

    /**
     * Returns a new array on each call, so callers never touch the arrays stored in ABBR. For
     * CHART it gives three entries: the visible name, CHART_SHORT, then CHART_SHORTEST. For
     * CALCULATOR, which has no map entry, it gives one entry, just the visible name.
     */
    public String[] getAbbreviations() {
        String[] abbreviations = null;
        String visibleName = getVisibleName();
        if (visibleName != null) {
            String[] otherAbbr = ABBR.get(this);
            // Reserves slot 0 for the full visible name and shifts any stored short forms one
            // place to the right.
            abbreviations = new String[otherAbbr != null ? otherAbbr.length + 1 : 1];
            abbreviations[0] = visibleName;
            if (otherAbbr != null)
                System.arraycopy(otherAbbr, 0, abbreviations, 1, otherAbbr.length);
        }
        return abbreviations;
    }

    /**
     * Stores the varargs array as given, so the argument order sets the order in which
     * abbreviations are returned.
     */
    private static void putAbbreviations(GadgetType type, String... abbrs) {
        ABBR.put(type, abbrs);
    }

    /**
     * Matching is exact and case-sensitive. A null or unknown name is matched by nothing and ends
     * in IllegalArgumentException, never null. For example, "Trader TV" and "CNBC Live TV" both
     * give LIVE_VIDEO.
     */
    public static GadgetType findByConfigurationName(String configurationName) {
        if (OLD_MIDNIGHT_TRADER_NAME.equals(configurationName)) {
            return MIDNIGHT_TRADER;
        }
        // The legacy live-video check sits inside the loop but does not depend on type, so it
        // returns LIVE_VIDEO on the first pass. Otherwise the first constant in declaration order
        // whose configuration name matches wins.
        for (GadgetType type : values()) {
            if (OLD_LIVE_VIDEO_NAME.equals(configurationName)) {
                return LIVE_VIDEO;
            }
            if (type.getConfigurationName().equals(configurationName)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unexpected: " + configurationName);
    }

    /**
     * Gives the localized tip for MIDNIGHT_TRADER and null for every other type, so callers must
     * accept a null result.
     */
    public String getTooltipText() {
        switch (this) {
            case MIDNIGHT_TRADER:
                return MIDNIGHT_TRADER_TIP;
            default:
                return null;
        }
    }

    /**
     * Lists the types in a fixed display order that differs from declaration order. It leaves out
     * several constants, such as the CHART variants, TRADE and BOOK_MAP, but includes
     * MIDNIGHT_TRADER.
     */
    public static final GadgetType[] TRADER_GADGETS = {LIVE_NEWS,
            LEVEL_II,
            MIDNIGHT_TRADER,
            FX_CURRENCY_MAP,
            QUICK_QUOTE,
            MARKET_DEPTH,
            WATCHLIST,
            QUICK_CHART,
            CHART_DESCRIBER,
            DASHBOARD,
            TIME_SALES,
            LIVE_AUDIO,
            LIVE_VIDEO,
            SCRATCH_PAD,
            CALCULATOR,
            MINE_SWEEPER,
            TETRIS,
            LINES,
            ACTIVE_ACCOUNT,
            MESSAGE_CENTER,
            THINKSTUFF,
            PHASE_SCORES};
}
