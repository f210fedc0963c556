/*
 * Holds localized texts for the desktop's main code as two kinds of constants. Some are plain
 * strings looked up once, when the class initializes. The others are LocalizableString objects
 * that keep a key together with its English text.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Constants for DesktopMain
 */
public class DesktopMainConstants {
    /**
     * Private, so the class only serves as a holder of static constants and is never instantiated.
     */
    private DesktopMainConstants() {
    }

    /**
     * Each getString_u call runs during class initialization, so these strings stay fixed for as
     * long as the class is loaded; a later change of language does not alter them.
     */
    public static final String ANALYZE_CLOSING_TRADE = LocalizerHook.getString_u(
            "userbase.DesktopMainConstants.AnalyzeClosingTrade", "Analyze closing trade");
    public static final String CREATE_ROLLING_ORDER = LocalizerHook.getString_u(
            "userbase.DesktopMainConstants.CreateRollingOrder", "Create rolling order");
    public static final String ANALYZE_ROLLING_TRADE = LocalizerHook.getString_u(
            "userbase.DesktopMainConstants.AnalyzeRollingTrade", "Analyze rolling trade");
    public static final String APPROVE_MESSAGE = LocalizerHook.getString_u(
            "userbase.DesktopMainConstants.ApproveMessage", "Approve message");
    public static final String CENSOR_MESSAGE = LocalizerHook.getString_u(
            "userbase.DesktopMainConstants.CensorMessage", "Censor message");

    /**
     * Every key here follows the userbase.DesktopMainConstants.<Name> pattern, matching the
     * constant's name. A new constant should do the same so its key stays distinct from the
     * others.
     */
    public static final String LOW_MEMORY = LocalizerHook.getString_u(
            "userbase.DesktopMainConstants.LowMemory", "Low Memory");

    /**
     * These two keep the same key-plus-English-text form as the strings above; only their
     * continuation indent differs.
     */
    public static final String CLASS_LOADING = LocalizerHook.getString_u(
                "userbase.DesktopMainConstants.ClassLoading", "Classloading");
    public static final String SHOWING_DESKTOP = LocalizerHook.getString_u(
                "userbase.DesktopMainConstants.ShowingDesktop", "Showing Desktop");

    public static final LocalizableString APPROVAL = new LocalizableString(
            "userbase.DesktopMainConstants.Approval", "Waiting for secondary approval\u2026");

    public static final LocalizableString CREATING_DESKTOP = new LocalizableString(
                "userbase.DesktopMainConstants.CreatingDesktop", "Creating Desktop");
    public static final LocalizableString SLIDE_UP = new LocalizableString(
            "userbase.DesktopMainConstants.SlideUp", "Slide up");
    public static final LocalizableString TRADE = new LocalizableString(
            "userbase.DesktopMainConstants.Trade", "Trade");
    public static final LocalizableString SCAN = new LocalizableString(
            "userbase.DesktopMainConstants.Scan", "Scan");
    public static final LocalizableString MARKET_WATCH = new LocalizableString(
            "userbase.DesktopMainConstants.MarketWatch", "MarketWatch");
    public static final LocalizableString CHARTS = new LocalizableString(
            "userbase.DesktopMainConstants.Charts", "Charts");
    public static final LocalizableString TOOLS = new LocalizableString(
            "userbase.DesktopMainConstants.Tools", "Tools");
    public static final LocalizableString EDUCATION = new LocalizableString(
            "userbase.DesktopMainConstants.Education", "Education");
    public static final LocalizableString HELP = new LocalizableString(
            "userbase.DesktopMainConstants.Help", "Help");
    /**
     * Key and English text are paired the same way for these lowercase texts as for the menu-like
     * entries above.
     */
    public static final LocalizableString CREATE_DEFAULT_ACTIONS = new LocalizableString(
            "userbase.DesktopMainConstants.CreateDefaultActions", "create default actions");
    public static final LocalizableString ANALYSIS_TOOLS = new LocalizableString(
            "userbase.DesktopMainConstants.AnalysisTools", "Analysis Tools");
    public static final LocalizableString RESET_CACHE_TO_FAKE_COMPONENT = new LocalizableString(
            "userbase.DesktopMainConstants.ResetCacheToFakeComponent", "reset cache to fake component");
}
