/*
 * Display labels for the kinds of shared configuration items, such as grids, watchlists, charts
 * and thinkScript studies. Each label comes from one LocalizerHook.getString_u call that takes a
 * lookup key and an English text. The constants are static final, so each is computed once when
 * the class is initialized, and the value stays fixed for the rest of the run.
 */
package com.fenvetro.tos.config;

import com.fenvetro.tos.localizer.LocalizerHook;

public class SharedConfigGUIName {

    /**
     * The private constructor stops instances from being made; the class only holds constants.
     */
    private SharedConfigGUIName() {}

    /**
     * Every key is the prefix "commonmedia.config.SharedConfigGUIName." followed by a suffix that
     * matches the English text, so a new label should follow the same pattern.
     */
    public static final String GRID = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.Grid", "Grid");
    public static final String WORKSPACE = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.Workspace", "Workspace");
    public static final String WATCHLIST = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.Watchlist", "Watchlist");
    public static final String ORDER_TEMPLATE = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.OrderTemplate", "Order template");
    public static final String ALERT_TEMPLATE = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.AlertTemplate", "Alert template");
    public static final String CHART = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.Chart", "Chart");
    public static final String SCAN_QUERY = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.ScanQuery", "Scan query");
    public static final String THINK_SCRIPT_STUDY = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.ThinkScriptStudy", "thinkScript study");
    public static final String THINK_SCRIPT_QUOTE = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.ThinkScriptQuote", "thinkScript quote");
    public static final String THINK_SCRIPT_ALERT = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.ThinkScriptAlert", "thinkScript alert");
    public static final String FLEXIBLE_GRID = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.FlexibleGrid", "Flexible grid");
    public static final String THINK_SCRIPT_STRATEGY = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.ThinkScriptStrategy", "thinkScript strategy");

    /**
     * This call is split over two lines only because of its length; it works like the single-line
     * entries above.
     */
    public static final String COMPANY_PROFILE_FORECAST = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.CompanyProfileForecast",
            "Company profile forecast");
    public static final String ECONOMIC_DATA_CHART = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.EconomicDataChart",
            "Economic Data Chart");

    /**
     * The entries are grouped by blank lines, and the grouping has no effect at runtime.
     */
    public static final String ORDER = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.Order", "Order");
    public static final String COLOR_SCHEME = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.ColorScheme", "Color scheme");
    public static final String PHASE_SCORES = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.PhaseScores", "Phase Scores");

    public static final String SIMPLE_CHART = LocalizerHook.getString_u("commonmedia.config.SharedConfigGUIName.SimpleChart", "Simple Chart");
}
