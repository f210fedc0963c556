/*
 * Base for active trader buy and sell actions built on symbol order actions. They are available
 * only while the bracket model reports a valid quantity, show a buy or sell cursor, and take the
 * order type from the quote entity's template order or else from the order setup panel. Typing is
 * deferred from setOrderType to setPrice, and the context's ORDER_TAG is applied to each order,
 * with the ladder tag switched to its auto-send variant when auto send is on.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.orders.template.OrderGroupTemplateInterface;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Cursor;
import java.util.List;

public abstract class ActiveTraderActionItem extends SymbolOrderActionItem {

    /**
     * Context property holding the tag string that setStopType puts on each order.
     */
    public static final PropertyKey<String> ORDER_TAG = new PropertyKey<>(String.class);

    /**
     * Copied from the inherited reverse field when this field is initialised, which happens after
     * the superclass constructor has run.
     */
    private final boolean isSell = reverse;

    protected ActiveTraderActionItem(Builder<?> builder) {
        super(builder);
    }

    @Override
    protected boolean isAvailableFor(ContextDescriptor cd, OrderData order, FullQuoteEntity fqe) {
        return super.isAvailableFor(cd, order, fqe) && isQtyValid(cd);
    }

    /**
     * A missing model counts as a valid quantity.
     */
    private static boolean isQtyValid(ContextDescriptor cd) {
        ATConfigurationModel value = ATConfigurationModel.KEY.getValue(cd);
        return value == null || value.isQtyValid();
    }

    @Override
    public Cursor getActionCursor(ActionContext actionContext) {
        boolean sendImmediate = SymbolOrderActionItem.isSendImmediate(actionContext.getContextDescriptor(),
            actionContext.getMouseEvent());
        return getBuySellCursor(isSell, sendImmediate);
    }

    /**
     * The type is set before super.setPrice so the price logic sees the final order type.
     */
    @Override
    protected void setPrice(ContextDescriptor cd, FullQuoteEntity fqe, OrderDataNode order, boolean sendImmediate) {
        if (fqe.getTemplateOrder() != null) {
            order.setType(getOrderType(cd, fqe));
        } else {
            order.setType(OrderSetupPanel.getOrderType(cd));
        }
        super.setPrice(cd, fqe, order, sendImmediate);
    }

    /**
     * Throws NullPointerException when fqe is null and IllegalStateException when the resolved
     * type is null.
     */
    protected static OrderType getOrderType(ContextDescriptor cd, FullQuoteEntity fqe) {
        OrderType templateOrderType;
        if (fqe == null) {
            throw new NullPointerException("fqe");
        }
        if (fqe.getTemplateOrder() == null) {
            templateOrderType = OrderSetupPanel.getOrderType(cd);
        } else {
            templateOrderType = fqe.getTemplateOrder().getType();
        }
        if (templateOrderType == null) {
            throw new IllegalStateException("unexpected order type: null");
        }
        return templateOrderType;
    }

    @Override
    protected void setOrderType(List<OrderDataNode> orders, ContextDescriptor cd, boolean sendImmediately) {
        // Do nothing now - it will be set later
    }

    /**
     * The group template comes only from the quote entity; cd and the order list are not used.
     */
    @Override
    protected OrderGroupTemplateInterface getOrderGroupTemplateForOrders(ContextDescriptor cd,
        List<OrderDataNode> orders, FullQuoteEntity fqe)
    {
        return getOrderGroupTemplate(fqe);
    }

    /**
     * An AT_LADDER tag becomes AT_LADDER_AS when auto send is on; any other tag, including null,
     * is set unchanged.
     */
    @Override
    protected void setStopType(ContextDescriptor cd, OrderDataNode order) {
        super.setStopType(cd, order);
        String tag = ORDER_TAG.getValue(cd);
        if (OrderTag.AT_LADDER.getTagString().equals(tag)) {
            tag = OrderSetupPanel.isAutoSend(cd)
                ? OrderTag.AT_LADDER_AS.getTagString()
                : OrderTag.AT_LADDER.getTagString();
        }
        order.setTag(tag);
    }

}
