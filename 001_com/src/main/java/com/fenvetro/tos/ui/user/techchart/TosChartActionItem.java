/*
 * Provides a base menu action for chart windows whose items come from a chart's own menu entries.
 * Subclasses call getCharting to find the live chart in the action context, may gate on
 * isManagePanel, then pass the chart's menu items to createActionMenu to get a submenu. Each
 * constructed item adds its name, alongside the localized buy and sell labels, to the shared
 * TO_DELETE set.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionMenuButton;
import com.fenvetro.tos.ui.user.regsheet.FullQuoteControl;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.toschart.facade.Charting;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Base class for TOS Chart actions that produces actions bound with the single instance of a chart.
 */
public class TosChartActionItem extends AbstractActionItem {

    /**
     * Shared, mutable set that receives the buy and sell labels during class initialization and
     * the name of each instance on construction, so it grows with every item created; repeated
     * names collapse to one entry.
     */
    public static final Set<String> TO_DELETE = new HashSet<>();

    private static final String BUY = LocalizerHook.getString_u("userbase.techchart.TosChartActionItem.Buy", "BUY");
    private static final String SELL = LocalizerHook.getString_u("userbase.techchart.TosChartActionItem.Sell", "SELL");

    static {
        // Static initializers run in textual order, so this block must stay below the declarations
        // of the set and both labels it uses.
        TO_DELETE.add(BUY);
        TO_DELETE.add(SELL);
    }

    public static final ActionKey TOS_CHART_STYLE = new ActionKey("TOS_CHART_STYLE", ActionGroup.SYMBOL, 100);
    public static final ActionKey TOS_CHART_DRAWING = new ActionKey("TOS_CHART_DRAWING", ActionGroup.SYMBOL, 105);
    public static final ActionKey TOS_CHART_STUDY = new ActionKey("TOS_CHART_STUDY", ActionGroup.SYMBOL, 110);

    public static final ActionKey TOS_CHART_SHOW_NEWS = new ActionKey("TOS_CHART_SHOW_NEWS", ActionGroup.LOCAL, 121);

    public static final ActionKey TOS_CHART_ORDER_ASK = new ActionKey("TOS_CHART_ORDER_ASK", ActionGroup.LOCAL, 231);
    public static final ActionKey TOS_CHART_ORDER_BID = new ActionKey("TOS_CHART_ORDER_BID", ActionGroup.LOCAL, 232);
    public static final ActionKey TOS_CHART_BUY_ADVANCED = new ActionKey("TOS_CHART_BUY_ADVANCED", ActionGroup.LOCAL, 233);
    public static final ActionKey TOS_CHART_SELL_ADVANCED = new ActionKey("TOS_CHART_SELL_ADVANCED", ActionGroup.LOCAL, 234);

    public static final ActionKey TOS_CHART_ALERT_COMPOSE = new ActionKey("TOS_CHART_ALERT_COMPOSE", ActionGroup.LOCAL, 235);
    public static final ActionKey TOS_CHART_ALERT_LAST = new ActionKey("TOS_CHART_ALERT_LAST", ActionGroup.LOCAL, 240);
    public static final ActionKey TOS_CHART_ALERT_MARK = new ActionKey("TOS_CHART_ALERT_MARK", ActionGroup.LOCAL, 241);
    public static final ActionKey TOS_CHART_ALERT_ASK = new ActionKey("TOS_CHART_ALERT_ASK", ActionGroup.LOCAL, 242);
    public static final ActionKey TOS_CHART_ALERT_BID = new ActionKey("TOS_CHART_ALERT_BID", ActionGroup.LOCAL, 243);

    /**
     * Creates action item with specified name
     * @param name name of action
     * @param standalone whether the chart may be used without a composite gadget in the context
     */
    public TosChartActionItem(String name, boolean standalone) {
        super(name);
        TO_DELETE.add(name);
        this.standalone = standalone;
    }

    /**
     * Wraps the items in a submenu titled with this action's name, turning each null entry into a
     * separator, so items [a, null, b] yield a, a separator line, then b.
     */
    @Override
    protected JMenuItem createActionMenu(Collection<JMenuItem> items, Icon icon) {
        JMenu menu = UIName.set(new JMenu(name), "TosChartActionItem.1");
        for (JMenuItem item : items) {
            if (item != null)
                menu.add(item);
            else
                menu.add(new JPopupMenu.Separator());
        }
        menu.setIcon(icon);
        return menu;
    }

    /**
     * Returns null when there is no context descriptor, when the item is not standalone and no
     * composite gadget is in the context, when no charting is stored, or when the chart panel has
     * no top-level root, so callers get a chart only while its panel sits in a window.
     */
    protected Charting getCharting(ActionContext ac) {
        ContextDescriptor cd = ac.getContextDescriptor();
        Charting charting;
        if (cd == null)
            return null;
        if (standalone || CompositeGadget.KEY.getValue(cd) != null)
            charting = ChartGadget.CHARTING.getValue(cd);
        else
            charting = null;
        return charting != null && SwingUtilities.getRoot(charting.getChart().getChartPanel()) != null ? charting : null;
    }

    /**
     * True only for a symbol action menu button or full quote control data container; any other or
     * absent container gives false.
     */
    protected boolean isManagePanel(ActionContext ac) {
        Object dc = ac.getDataContainer();
        return dc != null && (dc instanceof SymbolActionMenuButton || dc instanceof FullQuoteControl);
    }

    /**
     * Set once in the constructor; when true, getCharting skips the composite gadget check.
     */
    private final boolean standalone;
}
