/*
 * Shows the market depth gadget for the orders in an action context. It builds new orders similar
 * to the selected ones, subscribes the context's market depth subscription to them and switches
 * the panel to that gadget. The menu text is extended with the visible symbol when the context has
 * symbols.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.MarketDepthSubscription;
import com.fenvetro.tos.ui.user.tface.GadgetStackPanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.List;

import javax.swing.JMenuItem;

public class OrderRegionalQuotesActionItem extends AbstractActionItem {

    private static final String ACTION = LocalizerHook.getString_u("userbase.oeditor.OrderRegionalQuotesActionItem.Action",
        "%1$s for %2$s");

    /**
     * The panel whose market depth gadget is shown when the action runs.
     */
    private final GadgetStackPanel panel;

    public OrderRegionalQuotesActionItem(GadgetStackPanel panel) {
        super(GadgetType.MARKET_DEPTH.getVisibleName());
        this.panel = panel;
    }

    @Override
    public void executeAction(ActionContext context) {
        // Nothing is subscribed or shown when no similar orders can be built.
        List<OrderData> orders = OrderActionItem.createNewSimilarOrders(context);
        if (orders.isEmpty())
            return;
        MarketDepthSubscription.KEY.getValue(context.getContextDescriptor()).subscribe(orders);
        panel.showGadget(GadgetType.MARKET_DEPTH);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        JMenuItem menu = super.createActionMenu(context);
        // Formats the text as "<menu text> for <symbol>", and only when the context has at least
        // one symbol.
        if (menu != null && !context.getSymbols().isEmpty())
            menu.setText(String.format(ACTION, menu.getText(), SymbolActionItem.getVisibleSymbol(context)));
        return menu;
    }

    @Override
    public boolean isActionAvailable(ActionContext context) {
        // The checks run in order: valid orders and instruments, a non-empty list of similar
        // orders, not an alert, then the base class check.
        List<OrderDataNode> orders = OrderActionItem.getOrders(context);
        if (!OrderActionItem.orderExistsAndInstrumentsValid(orders))
            return false;
        if (OrderActionItem.createNewSimilarOrders(context).isEmpty())
            return false;
        Composite<?> composite = OrderActionItem.getComposite(context);
        if (composite instanceof OrderDataNode && ((OrderDataNode)composite).isAlert())
            return false;
        return super.isActionAvailable(context);
    }

}
