/*
 * Chooses how orders opened for editing are brought into an order editor. create returns the
 * detached similar-order subclass when the action item reports that case for the context, and the
 * base behaviour otherwise. The base behaviour runs symbol actions only when a symbol is given,
 * and fills only editors that are also AWT components.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;

import org.jetbrains.annotations.Nullable;

class OrdersForEditingStrategy {

    protected final OrderActionItem actionItem;
    protected final ActionContext actionContext;

    protected OrdersForEditingStrategy(OrderActionItem actionItem, ActionContext actionContext) {
        this.actionItem = actionItem;
        this.actionContext = actionContext;
    }

    public static OrdersForEditingStrategy create(OrderActionItem actionItem, ActionContext context) {
        if (actionItem.isDetachedSimilarOrderAction(context)) {
            return new DetachedSimilarOrderForEditingStrategy(actionItem, context);
        }
        return new OrdersForEditingStrategy(actionItem, context);
    }

    /**
     * A null underlying symbol makes this a no-op, so no action is dispatched.
     */
    public void executeSymbolAction(ActionKey actionKey, @Nullable String underlyingSymbol) {
        if (underlyingSymbol != null) {
            ContextDescriptor cd = actionContext.getContextDescriptor();
            ActionRegistry.executeAction(cd, actionKey, underlyingSymbol);
        }
    }

    public void addOrdersToEditor(OrderEditor editor, OrderGroupEntity orderGroup) {
        // Editors that are not AWT components are skipped entirely and receive no orders; for the
        // rest, the window is raised before the orders are added.
        if (editor instanceof Component) {
            Util.toFront((Component) editor);
            editor.addOrders(orderGroup);
        }
    }
}
