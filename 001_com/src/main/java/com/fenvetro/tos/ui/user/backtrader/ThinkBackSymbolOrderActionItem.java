/*
 * Supplies the ThinkBack buy and sell actions for the order editor. Each instance sets up the base
 * class through its builder with the order editor key, the ThinkBack symbol key, the simple order
 * group template and a cursor. After the base class fills in the orders, every order's open and
 * close time is replaced with a ThinkBack time of day. The instrument type availability check
 * always passes.
 */
package com.fenvetro.tos.ui.user.backtrader;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.TimeDef;

import java.awt.Cursor;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * {@link SymbolOrderActionItem} for ThinkBack environment.<br/>
 * Sets order times to the ThinkBack time of day.
 * Always disable instrument type availability check.
 */
public class ThinkBackSymbolOrderActionItem extends SymbolOrderActionItem {
    private static final String BUY_LABEL =
        LocalizerHook.getString_u("userbase.backtrader.ThinkBackSymbolOrderActionItem.BuyLabel", "BUY");
    private static final String SELL_LABEL =
        LocalizerHook.getString_u("userbase.backtrader.ThinkBackSymbolOrderActionItem.SellLabel", "SELL");

    /**
     * BUY and SELL differ only in label, cursor and the reverse flag: BUY passes false and SELL
     * passes true.
     */
    public static final ThinkBackSymbolOrderActionItem BUY =
        new ThinkBackSymbolOrderActionItem(BUY_LABEL, CursorInfo.TOS_BUY.getCursor(), false);
    public static final ThinkBackSymbolOrderActionItem SELL =
        new ThinkBackSymbolOrderActionItem(SELL_LABEL, CursorInfo.TOS_SELL.getCursor(), true);

    protected ThinkBackSymbolOrderActionItem(String name, Cursor cursor, boolean isReverse) {
        super(builder()
            .setName(name)
            .setEditorKey(OrderEditor.ORDER_EDITOR)
            .setSymbolKey(SymbolActionItem.THINKBACK)
            .setReverse(isReverse)
            .setOrderGroupTemplate(OrderGroupTemplate.SIMPLE)
            .setCursor(cursor));
    }

    @Override
    protected void initializeOrders(List<OrderDataNode> nodes, FullQuoteEntity quote, boolean permanent, ContextDescriptor cd) {
        super.initializeOrders(nodes, quote, permanent, cd);
        // This runs after the base class has initialized the nodes, so the times set here replace
        // any times the base class set.
        for (OrderData order : nodes) {
            // The time is looked up on each pass of the loop, from the same context descriptor.
            long simTime = ThinkBackState.getTimeOrNow(cd);
            // The instant is first passed through the server time definition and then reduced to a
            // ThinkBack time of day, and both the open and close time get that value.
            simTime = ThinkBackState.thinkBackTimeOfDay(TimeDef.SERVER.getByTime(simTime));
            order.setTime(simTime);
            order.setCloseTime(simTime);
        }
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        JMenuItem result = super.createActionMenu(context);
        if (result == null) {
            return null;
        }
        return result;
    }

    @Override
    public boolean checkInstrumentTypeAvailability(Instrument instrument, ContextDescriptor cd, boolean showErrorDialog) {
        // Returning true accepts every instrument, so showErrorDialog never leads to a dialog
        // here.
        return true;
    }
}
