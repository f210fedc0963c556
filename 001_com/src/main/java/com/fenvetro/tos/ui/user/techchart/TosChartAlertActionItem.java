/*
 * Supplies chart alert menu actions for the ask, bid, last and mark fields, plus a create-alert
 * entry, as shared singletons. No item is produced in on-demand mode; otherwise the superclass
 * symbol alert flow runs with two hooks changed: the alert price becomes the chart value rounded
 * to the symbol's price step and marked fixed, and listed editor orders are removed before the
 * group's orders are prepared and added.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorUtil;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.oeditor.SymbolAlertActionItem;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.PriceSteps;

import java.util.List;

import javax.swing.JMenuItem;

/**
 * Represents the common alert actions for TOS chart.
 */
public class TosChartAlertActionItem extends SymbolAlertActionItem {

    protected TosChartAlertActionItem(String text, AlertField field) {
        super(text, null, field);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // On-demand mode is read from the action's context descriptor; null here means no item for
        // this menu.
        if (OnDemandModeProperty.KEY.isOnDemand(actionContext.getContextDescriptor()))
            return null; // never create alert in on-demand mode
        return super.createActionMenu(actionContext);
    }

    @Override
    protected void setPrice(ContextDescriptor cd, FullQuoteEntity fqe, OrderDataNode node, boolean send_immediate) {
        // The superclass runs first so the price it sets is then overwritten by the chart value;
        // reversing the order would keep the superclass price.
        super.setPrice(cd, fqe, node, send_immediate);
        // The node must be a Composite or this cast throws.
        node.setPrice(PriceSteps.roundPrice((Composite) node, fqe.getChartValue()));
        node.setPriceFixed(true);
    }

    @Override
    protected void addEditorOrders(ActionContext actionContext, FullQuoteEntity fqe, OrderGroupEntity group,
                                   OrderEditor editor, List<OrderDataNode> toRemove)
    {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // Listed orders leave the editor before the group's orders are prepared for this context
        // and passed to the three-argument overload.
        editor.removeOrders(toRemove);
        OrderEditorUtil.prepareOrders(cd, group.getOrders());
        addEditorOrders(actionContext, editor, group);
    }

    // ==================== singletons ====================

    public static final TosChartAlertActionItem ASK = new TosChartAlertActionItem(LocalizerHook.getString_u("userbase.techchart.TosChartAlertActionItem.Ask", "ASK"),
        AlertField.ASK);
    public static final TosChartAlertActionItem BID = new TosChartAlertActionItem(LocalizerHook.getString_u("userbase.techchart.TosChartAlertActionItem.Bid", "BID"),
        AlertField.BID);
    public static final TosChartAlertActionItem LAST = new TosChartAlertActionItem(LocalizerHook.getString_u("userbase.techchart.TosChartAlertActionItem.Last", "LAST"),
        AlertField.LAST);
    public static final TosChartAlertActionItem MARK = new TosChartAlertActionItem(LocalizerHook.getString_u("userbase.techchart.TosChartAlertActionItem.Mark", "MARK"),
        AlertField.MARK);
    /**
     * Uses the mark field like MARK but also sets the alert icon, only when the inherited call
     * returned an item, which it does not in on-demand mode.
     */
    public static final TosChartAlertActionItem CREATE_ALERT = new TosChartAlertActionItem(LocalizerHook.getString_u("userbase.techchart.TosChartAlertActionItem.CreateAlert", "Create alert..."),
        AlertField.MARK) {
        @Override
        public JMenuItem createActionMenu(ActionContext actionContext) {
            JMenuItem menuItem = super.createActionMenu(actionContext);
            if (menuItem != null) {
                menuItem.setIcon(TosIconFactory.getAlertIcon());
            }
            return menuItem;
        }
    };
}
