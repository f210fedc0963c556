/*
 * Enumerates the workspace layouts, each with a stored layout name, a display title and an
 * optional icon glyph with two color keys. When the class loads, each constant builds its default
 * icon, its own property key for its tab, an action key and a bring-to-front action from those
 * values. setPanelKey writes the layout name under PANEL_KEY, and findByName matches that name to
 * map stored text back to a constant. The bring-to-front action reads the tab stored under the
 * constant's own key in the action's context descriptor, so it acts only after something has put a
 * tab there.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;

import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings.DEFAULT_ICON_FONT_SETTINGS;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter.*;
import static com.fenvetro.tos.ui.user.DesktopUtils.PANEL_KEY;

/**
 * Constant order matters: each constant's ordinal feeds its action key number, so inserting or
 * moving a constant shifts the numbers of every constant after it.
 */
public enum LayoutType {
    /**
     * Arguments are layout name, title, icon glyph, then the dark and bright icon color keys; the
     * layout name often differs from the constant name (here MONITOR), and stored data depends on
     * that string, not on name().
     */
    ACTIVITY_AND_POSITION("MONITOR",
        getString_u("userbase.util.LayoutType.ActivityAndPosition", "Activity and Positions"),
        TAB_ACTIVITY_AND_POSITIONS,
        D_129, B_241),

    FX_STATEMENTS("FX_REPORT",
        getString_u("userbase.util.LayoutType.FxStatements", "FX Reports"),
        TAB_FX_STATEMENTS,
        D_145, B_239),

    ACCOUNT_STATEMENT("ACCNT_STMT",
        getString_u("userbase.util.LayoutType.AccountStatement", "Account Statement"),
        TAB_ACCOUNT_STATEMENT,
        D_156, B_245),

    ROLLING_STRATEGIES("ROLLING_STRATEGIES",
        getString_u("userbase.util.LayoutType.StrategyRoller", "Strategy Roller"),
        TAB_STRATEGY_ROLLER,
        D_125, B_280),

    ALL_PRODUCTS("TRADE",
        getString_u("userbase.util.LayoutType.AllProducts", "All Products"),
        TAB_ALL_PRODUCTS,
        D_156, B_260),

    FOREX_TRADER("FOREX_TRADER",
        getString_u("userbase.util.LayoutType.ForexTrader", "Forex Trader"),
        TAB_FOREX_TARDER,
        D_148, B_241),

    FUTURES_TRADER("FUTURES_TRADER",
        getString_u("userbase.util.LayoutType.FuturesTrader", "Futures Trader"),
        TAB_FUTURES_TARDER,
        D_118, B_280),

    ACTIVE_TRADER("ACTIVE_TRADER",
        getString_u("userbase.util.LayoutType.ActiveTrader", "Active Trader"),
        TAB_ACTIVE_TRADER,
        D_129, B_241),

    PAIR_TRADER("PAIRS_TRADER",
        getString_u("userbase.util.LayoutType.PairsTrader", "Pairs Trader"),
        TAB_PAIR_TRADER,
        D_191, B_280),

    /**
     * The three analysis layouts take their titles from AnalysisLayout constants rather than from
     * a getString_u lookup.
     */
    ADD_SIMULATED_TRADES(
        "ADD_SIMULATED_TRADES", AnalysisLayout.ADD_SIMULATED_TRADES,
        TAB_ADD_SIMULATED_TRADES,
        D_192, B_260),

    RISK_PROFILE(
        "RISK_PROFILE", AnalysisLayout.RISK_PROFILE,
        TAB_RISK_PROFILE,
        D_118, B_280),

    PROBABILITY_ANALYSIS(
        "PROBABILITY_ANALYSIS", AnalysisLayout.PROBABILITY_ANALYSIS,
        TAB_PROBABILITY_ANALYSIS,
        D_152, B_239),

    THINKBACK("THINK BACK",
        getString_u("userbase.util.LayoutType.ThinkBack", "thinkBack"),
        TAB_THINKBACK,
        D_191, B_280),

    FUNDAMENTALS("FUNDAMENTALS",
        getString_u("userbase.util.LayoutType.Fundamentals", "Fundamentals"),
        TAB_FUNDAMENTALS,
        D_147, B_245),

    EARNINGS("EARNINGS_LAYOUT",
        getString_u("userbase.util.LayoutType.Earnings", "Earnings"),
        TAB_EARNINGS,
        D_148, B_260),

    FRED("FRED",
        getString_u("userbase.util.LayoutType.EconomicData", "Economic Data"),
        FRED_TAB,
        D_190, B_274),

    /**
     * No glyph, so getIcon and createIcon give null for this layout even though color keys are
     * given.
     */
    SIMPLE_CHART("SIMPLE_CHART",
        getString_u("userbase.util.LayoutType.SimpleChart", "Simple Chart"),
        null,
        D_140, B_233),

    STOCK_HACKER("Scanner",
        getString_u("userbase.util.LayoutType.StockHacker", "Stock Hacker"),
        TAB_STOCK_HACKER,
        D_156, B_245),

    OPTION_HACKER("Option Hacker",
        getString_u("userbase.util.LayoutType.OptionHacker", "Option Hacker"),
        TAB_OPTION_HACKER,
        D_188, B_280),

    SPREAD_HACKER("SPREAD HACKER",
        getString_u("userbase.util.LayoutType.SpreadHacker", "Spread Hacker"),
        TAB_SPREAD_HACKER,
        D_117, B_245),

    SPREAD_BOOK("SPREADS",
        getString_u("userbase.util.LayoutType.SpreadBook", "Spread Book"),
        TAB_SPREAD_BOOK,
        D_129, B_241),

    ISE_SPREAD_BOOK("ISE_SPREADS",
        getString_u("userbase.util.LayoutType.IseSpreadBook", "ISE Spread Book"),
        TAB_ISE_SPREAD_BOOK,
        D_148, B_260),

    QUOTE("QUOTES",
        getString_u("userbase.util.LayoutType.Quote", "Quotes"),
        TAB_QUOTES,
        D_129, B_241),

    ALERTS("ALERTS",
        getString_u("userbase.util.LayoutType.Alerts", "Alerts"),
        TAB_ALERTS,
        D_145, B_239),

    VISUALIZE("VISUALIZE",
        getString_u("userbase.util.LayoutType.Visualize", "Visualize"),
        TAB_VISUALIZE,
        D_188, B_280),

    OVERNIGHT_RATES("ROLLOVER",
        getString_u("userbase.util.LayoutType.RolloverRates", "Financing Rates"),
        TAB_ROLLOVER_RATES,
        D_192, B_260),

    CALENDAR("CALENDAR",
        getString_u("userbase.util.LayoutType.Calendar", "Calendar"),
        TAB_CALENDAR,
        D_123, B_245),

    CHARTS("TOS CHARTS",
        getString_u("userbase.util.LayoutType.Charts", "Charts"),
        TAB_CHARTS,
        D_159, B_241),

    FLEXIBLE_GRID("FLEX",
        getString_u("userbase.util.LayoutType.FlexibleGrid", "Flexible Grid"),
        TAB_FLEXIBLE_GRID,
        D_148, B_280),

    PRODUCT_DEPTH("VOLATILITY_ANALYSIS",
        getString_u("userbase.util.LayoutType.ProductDepth", "Product Depth"),
        TAB_PRODUCT_DEPTH,
        D_192, B_260),

    BOOK_MAP("BOOK_MAP_LAYOUT",
        getString_u("userbase.util.LayoutType.BookMap", "Bookmap"),
        TAB_BOOK_MAP,
        D_195, B_287),

    MY_TRADE("MYTRADE",
        getString_u("userbase.util.LayoutType.MyTrade", "myTrade"),
        TAB_MY_TRADE,
        D_159, B_241),

    MY_TRADE_FEEDS("TRADE_FEEDS",
        getString_u("userbase.util.LayoutType.MyTradeFeeds", "Trade Feeds"),
        TAB_MY_TRADE_FEEDS,
        D_148, B_260),

    TRADER_LOG("TRADER LOG",
        getString_u("userbase.util.LayoutType.TraderLog", "thinkLog"),
        TAB_THINKLOG,
        D_154, B_239),

    VIDEOS("VIDEOS",
        getString_u("userbase.util.LayoutType.Videos", "Videos"),
        TAB_VIDEOS,
        D_191, B_280),

    SHARED_CONFIGS("SHARED CONFIGS",
        getString_u("userbase.util.LayoutType.SharedConfigs", "Shared Items"),
        TAB_SHARED_CONFIGS,
        D_147, B_245),

    INVESTOOLS("INVESTOOLS",
        getString_u("userbase.util.LayoutType.Education", "Education"),
        TAB_INVESTOOLS,
        D_188, B_219),

    THINK_SCRIPT_IDE("THINK_SCRIPT_IDE",
        getString_u("userbase.util.LayoutType.ThinkScriptIDE", "thinkScript"),
        SCRIPT,
        D_148, B_280),

    HELP("HELP",
        getString_u("userbase.util.LayoutType.ContactUs", "Contact Us"),
        TAB_HELP,
        D_192, B_260),

    SYSTEM("SYSTEM",
        getString_u("userbase.util.LayoutType.System", "System"),
        TAB_SYSTEM,
        D_190, B_274),

    /**
     * Uses the same glyph as SYSTEM but has its own colors, layout name and title.
     */
    CD_TREE("CONTEXT_DESCRIPTORS",
        getString_u("userbase.util.LayoutType.CdTree", "Context Descriptors Tree"),
        TAB_SYSTEM,
        D_103, B_275),
    
    DISCLOSURES("DISCLOSURES",
        getString_u("userbase.util.LayoutType.Disclosures", "Disclosures"),
        TAB_LEGAL,
        D_147, B_245),

    LEARNING_CENTER("LEARNING_CENTER",
        getString_u("userbase.util.LayoutType.LearningCenter", "Learning Center"),
        TAB_LEARNING_CENTER,
        D_189, B_239),

    /**
     * No glyph and no colors; createIcon returns null before the null color keys are ever used.
     */
    @NonNls
    HOMESCREEN("HOMESCREEN", "", null, null, null),

    @NonNls
    DUMMY("DUMMY", "", null, null, null);

    /**
     * Shared key whose values are LayoutType constants, separate from the per-constant key field.
     */
    public static final PropertyKey<LayoutType> KEY = new PropertyKey<>();

    /**
     * Identifier that setPanelKey stores and findByName matches exactly; it is independent of
     * name().
     */
    private final String layoutName;
    private final String title;

    private final IconFontCharacter iconChar;
    private final ColorKey darkIconColorKey;
    private final ColorKey brightIconColorKey;

    /**
     * A new key for each constant, under which the bring-to-front action looks up this layout's
     * ConfigurableTab in a context descriptor.
     */
    private final PropertyKey<ConfigurableTab> key;
    /**
     * Built once with the default font settings; createIcon gives icons for other settings.
     */
    private final Icon icon;
    private final ActionKey actionKey;
    private final ToFrontActionItem toFrontActionItem;

    LayoutType(String layoutName, String title,
        IconFontCharacter iconChar, ColorKey darkIconColorKey, ColorKey brightIconColorKey)
    {
        this.layoutName = layoutName;
        this.title = title;

        this.iconChar = iconChar;
        this.darkIconColorKey = darkIconColorKey;
        this.brightIconColorKey = brightIconColorKey;

        // Must run after the icon fields are assigned, because createIcon reads iconChar and both
        // color keys; moved above them it would leave every icon null.
        icon = createIcon(DEFAULT_ICON_FONT_SETTINGS);

        this.key = new PropertyKey<>();
        // The number is 920 plus the ordinal: ACTIVITY_AND_POSITION (ordinal 0) gets 920,
        // FX_STATEMENTS gets 921, and DUMMY, the 45th constant, gets 964.
        this.actionKey = new ActionKey(title + ".toFront", ActionGroup.LOCAL, 920 + ordinal());
        // Created last because its constructor reads this.title, which must already be set.
        this.toFrontActionItem = new ToFrontActionItem(this);
    }

    /**
     * Stores the layout name string, not the constant, under PANEL_KEY for the descriptor;
     * findByName turns that string back into the constant.
     */
    public static void setPanelKey(ContextDescriptor cd, @NotNull LayoutType layoutType) {
        PANEL_KEY.setValue(cd, layoutType.getLayoutName());
    }

    /**
     * Linear scan using String.equals, so matching is exact and case-sensitive; the layout names
     * all differ, so at most one constant matches, and a null or unknown name yields null rather
     * than an exception.
     */
    public static LayoutType findByName(String name) throws IllegalArgumentException {
        return Arrays.stream(LayoutType.values())
            .filter(layout -> layout.getLayoutName().equals(name))
            .findAny()
            .orElse(null);
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Builds a new icon on each call from the glyph and both color keys; returns null for
     * constants without a glyph, so callers must handle a null icon.
     */
    public Icon createIcon(FontSettings fontSettings) {
        return iconChar == null ? null :
            new SeahorseColoredCharacterIcon(
                iconChar, fontSettings, new SimpleColorGetter(darkIconColorKey, brightIconColorKey));
    }

    public PropertyKey<ConfigurableTab> getKey() {
        return key;
    }

    public ActionKey getActionKey() {
        return actionKey;
    }

    public ActionItem getActionItem() {
        return toFrontActionItem;
    }

    /**
     * String conversion gives the display title, so code that needs a stable identifier should use
     * getLayoutName or name().
     */
    @Override
    public String toString() {
        return title;
    }

    /**
     * Bring-to-front action for one layout, labelled with its title; each constant has exactly one
     * instance.
     */
    private static class ToFrontActionItem extends AbstractActionItem {

        private final LayoutType type;

        private ToFrontActionItem(LayoutType type) {
            super(type.title);
            this.type = type;
        }

        /**
         * Returns null, so this action supplies no menu item of its own.
         */
        @Override
        public JMenuItem createActionMenu(ActionContext actionContext) {
            return null;
        }

        /**
         * Looks up the tab stored under the layout's key for the action's context descriptor and
         * does nothing when none is stored; otherwise it passes the tab to Util.toFront.
         */
        @Override
        public void executeAction(ActionContext actionContext) {
            ConfigurableTab tab = type.key.getValue(actionContext.getContextDescriptor());
            if (tab == null)
                return;

            Util.toFront(tab);
        }
    }
}
