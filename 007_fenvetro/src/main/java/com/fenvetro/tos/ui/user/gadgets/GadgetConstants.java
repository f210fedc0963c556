/*
 * Holds gadget sizing values and short localized labels for gadgets. Every label is looked up by
 * its key once, when the class is first initialised. The preferred width is computed lazily from
 * the rendered width of a sample status string, with a floor of 260.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.plaf.TosLookAndFeelSize;

public final class GadgetConstants {
    private GadgetConstants() {
    }

    /**
     * Fixed pixel value; unlike the width, it is not derived from font metrics.
     */
    public static final int PREFERRED_HEIGHT = 185;

    /**
     * Used only as the sample text whose rendered width sets the preferred gadget width.
     */
    public static final String APP_STATUS =
        LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.AppStatus", "123 App Status  Memory Low Delayed");

    /**
     * The short and shortest variants give two abbreviation lengths for the same gadget label.
     */
    public static final String LIVE_NEWS_SHORT = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.LiveNewsShort", "News");
    public static final String LIVE_NEWS_SHORTEST = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.LiveNewsShortest", "N");
    public static final String LEVEL_II_SHORT = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.Level2Short", "L 2");
    public static final String LEVEL_II_SHORTEST = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.Level2Shortest", "L2");
    public static final String DASHBOARD_SHORT = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.DashboardShort", "DB");
    public static final String CHART_SHORT = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.ChartShort", "Chart");
    public static final String CHART_SHORT_2 = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.ChartShort2", "Chart2");
    public static final String CHART_SHORT_3 = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.ChartShort3", "Chart3");
    public static final String CHART_SHORTEST = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.ChartShortest", "C");
    public static final String CHART_SHORTEST_2 = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.ChartShortest2", "C2");
    public static final String CHART_SHORTEST_3 = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.ChartShortest3", "C3");
    public static final String ACTIVE_TRADER_SHORT = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.ActiveTraderShort", "AT");
    public static final String TIMES_SALES_SHORT = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.TimeSalesShort", "T&S");
    public static final String TIMES_SALES_SHORTEST = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.TimeSalesShortest", "TS");
    public static final String BIG_BUTTONS_SHORT = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.BigButtonsShort", "Buttons");
    public static final String BIG_BUTTONS_SHORTEST = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.BigButtonsShortest", "Btns");
    public static final String TRADE_SHORT = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.TradeShort", "Trd");
    public static final String PHASE_SCORES = LocalizerHook.getString_u("userrealbase.gadgets.GadgetConstants.PhaseScores", "PS");

    /**
     * Zero means not yet computed.
     */
    private static int preferredGadgetWidth;

    public static int getPreferredGadgetWidth() {
        // Computed on the first call and cached: a string width of 200 gives 260, and a width of
        // 300 gives 300. The result is at least 260, so it never stays zero and is computed once.
        if (preferredGadgetWidth == 0) {
            preferredGadgetWidth = Math.max(260, TosLookAndFeelSize.getStringWidth(APP_STATUS));
        }
        return preferredGadgetWidth;
    }

}
