/*
 * Supplies the detached editor's strategy for editing orders: symbol actions do nothing, and added
 * orders go straight to the editor. An OrderEditorTable editor additionally has its symbol
 * selector set from the group's first order.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class DetachedSimilarOrderForEditingStrategy extends OrdersForEditingStrategy {

    protected DetachedSimilarOrderForEditingStrategy(OrderActionItem actionItem, ActionContext context) {
        super(actionItem, context);
    }

    @Override
    public void executeSymbolAction(ActionKey actionKey, @Nullable String underlyingSymbol) {
        // no related actions for detached editor
    }

    @Override
    public void addOrdersToEditor(OrderEditor editor, OrderGroupEntity orderGroup) {
        editor.addOrders(orderGroup);
        if (editor instanceof OrderEditorTable) {
            // setup symbol selector from the first order
            List<OrderDataNode> orders = orderGroup.getOrders();
            // Precondition: the group holds at least one order, because get(0) on an empty list
            // throws IndexOutOfBoundsException.
            String symbol = orders.get(0).getSymbol();
            editor.setupSymbolSelector(symbol);
        }
    }
}
