/*
 * Base class for actions that work on one symbol taken from an ActionContext, plus the ActionKey
 * constants of ActionGroup.SYMBOL and two menu subgroups. executeAction and createActionMenu both
 * resolve the symbol with getSymbol and ask isAvailableFor, or isAvailableForMenu for menus,
 * before doing anything. Subclasses supply executeSymbolAction and may narrow availability.
 * getVisibleSymbol is a separate static lookup that tries balance entities, quotes and composite
 * legs before the plain symbol list. unregisterAdvanced passes null actions for the two advanced
 * order keys of a context.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Cursor;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.Nullable;

public abstract class SymbolActionItem extends AbstractActionItem {
    /**
     * Prefers the symbol of the full quote entity that SymbolOrderActionItem finds in the context;
     * otherwise uses the first listed symbol, and returns null when that list is empty.
     */
    public static String getSymbol(ActionContext actionContext) {
        FullQuoteEntity fqe = SymbolOrderActionItem.getFullQuoteEntity(actionContext);
        if (fqe != null)
            return fqe.getSymbol();
        return !actionContext.getSymbols().isEmpty() ? actionContext.getSymbols().get(0) : null;
    }

    /**
     * Resolves a display symbol from the first non-empty source in a fixed order: balance
     * entities, then full quote entities, then the first leg of the first composite, and only
     * after that the plain symbol list.
     */
    public static String getVisibleSymbol(ActionContext actionContext) {
        Instrument instrument = null;
        String symbol = null;
        // The branches are exclusive: if a balance entity exists but has no instrument, quotes and
        // composites are not consulted and the symbol list is the only fallback.
        if (!actionContext.getBalanceEntities().isEmpty()) {
            instrument = actionContext.getBalanceEntities().get(0).getInstrument();
            symbol = instrument != null ? instrument.getSymbol() : null;
        } else if (!actionContext.getFullQuoteEntities().isEmpty()) {
            symbol = actionContext.getFullQuoteEntities().get(0).getSymbol();
        } else if (!actionContext.getComposites().isEmpty() && !actionContext.getComposites().get(0).getLegs().isEmpty()) {
            instrument = actionContext.getComposites().get(0).getLegs().get(0).getInstrument();
            symbol = instrument != null ? instrument.getSymbol() : null;
        }
        // Also reached when a source was found but yielded no symbol, such as a balance entity or
        // leg whose instrument is null.
        if (symbol == null) {
            List<String> actionSymbols = actionContext.getSymbols();
            if (!actionSymbols.isEmpty())
                symbol = actionSymbols.get(0);
        }
        // instrument stays null when the symbol came from a quote or the symbol list, so
        // dropDefaultNamespace may receive a null instrument.
        return FutureUtil.dropDefaultNamespace(instrument, symbol);
    }

    /**
     * Keys of ActionGroup.SYMBOL; each pairs a name with an integer, and some also pass a menu
     * subgroup as a fourth argument.
     */
    public static final ActionKey MENU = new ActionKey("MENU", ActionGroup.SYMBOL, 0);
    public static final ActionKey BETA_WEIGHTING = new ActionKey("BETA_WEIGHTING", ActionGroup.SYMBOL, 100);
    public static final ActionKey SUBTOTALS_ACTION = new ActionKey("SUBTOTALS_ACTION", ActionGroup.SYMBOL, 101);
    public static final ActionKey LAST = new ActionKey("LAST", ActionGroup.SYMBOL, 200);
    public static final ActionKey MARK = new ActionKey("MARK", ActionGroup.SYMBOL, 201);
    public static final ActionKey ASK = new ActionKey("ASK", ActionGroup.SYMBOL, 202);
    public static final ActionKey BID = new ActionKey("BID", ActionGroup.SYMBOL, 203);
    public static final ActionKey IMPLVOL = new ActionKey("IMPLVOL", ActionGroup.SYMBOL, 204);
    public static final ActionKey DELTA = new ActionKey("DELTA", ActionGroup.SYMBOL, 205);
    public static final ActionKey VOL_INDEX = new ActionKey("VOL_INDEX", ActionGroup.SYMBOL, 206);
    public static final ActionKey FRONT_VOL = new ActionKey("FRONT_VOL", ActionGroup.SYMBOL, 207);
    public static final ActionKey BACK_VOL = new ActionKey("BACK_VOL", ActionGroup.SYMBOL, 208);
    public static final ActionKey VOL_DIFF = new ActionKey("VOL_DIFF", ActionGroup.SYMBOL, 209);
    public static final ActionKey SIZZLE = new ActionKey("SIZZLE", ActionGroup.SYMBOL, 210);
    public static final ActionKey CLOSE = new ActionKey("CLOSE", ActionGroup.SYMBOL, 211);
    public static final ActionKey BUY_ADVANCED = new ActionKey("BUY_ADVANCED", ActionGroup.SYMBOL, 212);
    public static final ActionKey SELL_ADVANCED = new ActionKey("SELL_ADVANCED", ActionGroup.SYMBOL, 213);
    public static final ActionKey STUDY_ALERTS = new ActionKey("STUDY_ALERTS", ActionGroup.SYMBOL, 214);
    public static final ActionKey AT_PRICE_CANCEL = new ActionKey("AT_PRICE_CANCEL", ActionGroup.SYMBOL, 216);
    public static final ActionKey AT_PRICE_ADJUST = new ActionKey("AT_PRICE_ADJUST", ActionGroup.SYMBOL, 217);
    public static final ActionKey AT_HAND_CURSOR = new ActionKey("AT_HAND_CURSOR", ActionGroup.SYMBOL, 218);
    public static final ActionKey AT_CLOSE_POSITION = new ActionKey("AT_CLOSE_POSITION", ActionGroup.SYMBOL, 219);
    public static final ActionKey ALERT_DIALOG = new ActionKey("ALERT_DIALOG", ActionGroup.SYMBOL, 220);

    /**
     * Must stay declared above the keys that pass it, because static fields initialize in textual
     * order and a key built earlier would receive null.
     */
    public static final ActionMenuSubgroup ANALYZE_MENU = new AnalysisMenuSubgroup();

    public static final ActionKey ANALYZE_ASK = new ActionKey("ANALYZE_ASK", ActionGroup.SYMBOL, 221, ANALYZE_MENU);
    public static final ActionKey ANALYZE_BID = new ActionKey("ANALYZE_BID", ActionGroup.SYMBOL, 222, ANALYZE_MENU);
    public static final ActionKey AT_PRICE_MARKER_BUY = new ActionKey("AT_PRICE_MARKER_BUY", ActionGroup.SYMBOL, 223);
    public static final ActionKey AT_PRICE_MARKER_SELL = new ActionKey("AT_PRICE_MARKER_SELL", ActionGroup.SYMBOL, 224);
    public static final ActionKey ADJUST_POSITION = new ActionKey("ADJUST_POSITION", ActionGroup.SYMBOL, 315);
    public static final ActionKey ADJUST_CASH = new ActionKey("ADJUST_CASH", ActionGroup.SYMBOL, 316);
    public static final ActionKey ADJUST_FOREX_CASH = new ActionKey("ADJUST_FOREX_CASH", ActionGroup.SYMBOL, 317);
    public static final ActionKey LOOKUP = new ActionKey("LOOKUP", ActionGroup.SYMBOL, 410);
    public static final ActionKey BIND_GROUP = new ActionKey("BIND_GROUP", ActionGroup.SYMBOL, 411);
    public static final ActionKey COPY = new ActionKey("COPY", ActionGroup.SYMBOL, 412);
    public static final ActionKey COPY_CELL = new ActionKey("COPY_CELL", ActionGroup.SYMBOL, 413);
    public static final ActionKey FAVORITE = new ActionKey("FAVORITE", ActionGroup.SYMBOL, 414);
    public static final ActionKey COPY_PRICE = new ActionKey("COPY_PRICE", ActionGroup.SYMBOL, 415);
    public static final ActionKey NOTES = new ActionKey("NOTES", ActionGroup.SYMBOL, 490);
    public static final ActionKey WATCHLIST_NOTES = new ActionKey("WATCHLIST_NOTES", ActionGroup.SYMBOL, 523);
    public static final ActionKey FRED_CHART_SHARE = new ActionKey("FRED_CHART_SHARE", ActionGroup.SYMBOL, 540);
    public static final ActionKey FRED_CHART_PRINT = new ActionKey("FRED_CHART_PRINT", ActionGroup.SYMBOL, 570);
    public static final ActionKey THEO_PRICE = new ActionKey("THEO_PRICE", ActionGroup.SYMBOL, 610);

    /**
     * Declared before the keys that reference it, for the same static initialization order reason
     * as ANALYZE_MENU.
     */
    public static final ActionMenuSubgroup MORE_INFO = new MoreInfoMenuSubgroup();

    public static final ActionKey TOS_CHARTS_SLICES = new ActionKey("TOS_CHARTS_SLICES", ActionGroup.SYMBOL, 611, MORE_INFO);
    public static final ActionKey QUICK_QUOTE = new ActionKey("QUICK_QUOTE", ActionGroup.SYMBOL, 612, MORE_INFO);
    public static final ActionKey REGIONAL = new ActionKey("REGIONAL", ActionGroup.SYMBOL, 613, MORE_INFO);
    public static final ActionKey LEVEL_II = new ActionKey("LEVEL_II", ActionGroup.SYMBOL, 614, MORE_INFO);
    public static final ActionKey QUICK_CHART = new ActionKey("QUICK_CHART", ActionGroup.SYMBOL, 615, MORE_INFO);
    public static final ActionKey COMPANY_PROFILE = new ActionKey("COMPANY_PROFILE", ActionGroup.SYMBOL, 616, MORE_INFO);
    public static final ActionKey MONITOR = new ActionKey("MONITOR", ActionGroup.SYMBOL, 617, MORE_INFO);
    public static final ActionKey TRADE = new ActionKey("TRADE", ActionGroup.SYMBOL, 618, MORE_INFO);
    public static final ActionKey ALERTS = new ActionKey("ALERTS", ActionGroup.SYMBOL, 619, MORE_INFO);
    public static final ActionKey ANALYZE = new ActionKey("ANALYZE", ActionGroup.SYMBOL, 620, MORE_INFO);
    public static final ActionKey TOS_CHARTS = new ActionKey("TOS_CHARTS", ActionGroup.SYMBOL, 621, MORE_INFO);
    public static final ActionKey CHARTS2 = new ActionKey("CHARTS2", ActionGroup.SYMBOL, 622, MORE_INFO);
    public static final ActionKey NEWS = new ActionKey("NEWS", ActionGroup.SYMBOL, 623, MORE_INFO);
    public static final ActionKey THINKBACK = new ActionKey("THINKBACK", ActionGroup.SYMBOL, 624, MORE_INFO);
    public static final ActionKey FUNDAMENTALS = new ActionKey("FUNDAMENTALS", ActionGroup.SYMBOL, 625, MORE_INFO);
    public static final ActionKey EARNINGS = new ActionKey("EARNINGS", ActionGroup.SYMBOL, 626, MORE_INFO);
    public static final ActionKey BOOK_MAP = new ActionKey("BOOK_MAP", ActionGroup.SYMBOL, 626, MORE_INFO);

    public static final ActionKey SEND_TO = new ActionKey("SEND_TO", ActionGroup.SYMBOL, 627);
    public static final ActionKey SLIDER_UP = new ActionKey("SLIDER_UP", ActionGroup.SYMBOL, 628);
    public static final ActionKey PRODUCT_DEPTH = new ActionKey("PRODUCT_DEPTH", ActionGroup.SYMBOL, 629);
    public static final ActionKey TRADE_SHOW_LAYOUT = new ActionKey("TRADE_SHOW_LAYOUT", ActionGroup.SYMBOL, 630);
    public static final ActionKey CHART_PATTERNS = new ActionKey("CHART_PATTERNS", ActionGroup.SYMBOL, 631, MORE_INFO);

    /**
     * Fixed at construction; when false, isAvailableFor rejects any symbol that SymbolUtil
     * classifies as an option symbol.
     */
    protected final boolean allowOptionSymbol;
    /**
     * Optional menu icon set by subclasses through setIcon; null leaves the menu item without an
     * icon.
     */
    protected Icon icon;

    /**
     * Builds the item with a null cursor.
     */
    protected SymbolActionItem(String name, boolean allowOptionSymbol) {
        this(name, null, allowOptionSymbol);
    }

    protected SymbolActionItem(String name, Cursor cursor, boolean allowOptionSymbol) {
        super(name, cursor);
        this.allowOptionSymbol = allowOptionSymbol;
    }

    protected void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Example: allowOptionSymbol false and an option symbol gives false, so executeAction does
     * nothing and createActionMenu returns null; a null symbol is always rejected here.
     */
    protected boolean isAvailableFor(@Nullable String symbol, ActionContext actionContext) {
        return symbol != null && (allowOptionSymbol || !SymbolUtil.isOptionSymbol(symbol));
    }

    /**
     * Defaults to isAvailableFor; overriding it changes only whether the menu entry is built,
     * while executeAction still checks isAvailableFor.
     */
    protected boolean isAvailableForMenu(@Nullable String symbol, ActionContext actionContext) {
        return isAvailableFor(symbol, actionContext);
    }

    protected abstract void executeSymbolAction(String symbol, ActionContext actionContext);

    @Override
    public void executeAction(ActionContext actionContext) {
        String symbol = getSymbol(actionContext);
        if (!isAvailableFor(symbol, actionContext))
            return;
        executeSymbolAction(symbol, actionContext);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        if (!isAvailableForMenu(getSymbol(actionContext), actionContext))
            return null;
        // The icon is applied only after the simple menu is built, and only if one was set.
        JMenuItem menu = createSimpleActionMenu(actionContext);
        if (icon != null)
            menu.setIcon(icon);
        return menu;
    }

    /**
     * Registers null as the action for BUY_ADVANCED and SELL_ADVANCED in the given context.
     */
    public static void unregisterAdvanced(ContextDescriptor cd) {
        ActionRegistry.registerAction(cd, SymbolActionItem.BUY_ADVANCED, null);
        ActionRegistry.registerAction(cd, SymbolActionItem.SELL_ADVANCED, null);
    }
}
