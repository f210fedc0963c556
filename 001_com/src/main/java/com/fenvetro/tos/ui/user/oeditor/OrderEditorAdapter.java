/*
 * No-op OrderEditor: it holds no orders, ignores additions, removals and listeners, reports ALONE
 * as its marker and always asks for order confirmation.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;
import java.util.Collections;

public class OrderEditorAdapter implements OrderEditor {
    @Override
    public OrderGroupEntity getOrderGroup(boolean stop_editing) {
        // A new empty group is returned on each call, so callers see no orders.
        return new OrderGroupEntity(Collections.<OrderDataNode> emptyList());
    }

    @Override
    public void addOrders(OrderGroupEntity orders) {}

    @Override
    public void removeOrders(Collection<OrderDataNode> orders) {}

    @Override
    public void addChangeListener(OrderEditorListener listener) {}

    @Override
    public OrderGroupMarker getGroupMarker() {
        return OrderGroupMarker.ALONE;
    }

    @Override
    public OrderEditorController getOrderEditorController() {
        // Each call creates a new controller whose needOrderConfirmation returns true, overriding
        // the user-property lookup of the base adapter.
        return new OrderEditorControllerAdapter() {
            @Override
            public boolean needOrderConfirmation(ActionContext action_context) {
                return true;
            }
        };
    }
}
