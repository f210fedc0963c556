/*
 * A do-nothing order editor that reports an empty order group and a standalone group marker, and
 * ignores adds and removes. Registering a change listener and asking for the controller both throw
 * UnsupportedOperationException, so callers must not rely on either.
 */
package com.fenvetro.tos.ui.user.alert.dialog;

import com.fenvetro.tos.ui.user.oeditor.OrderEditor;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorListener;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;

/**
 * The order editor that does nothing and contains no orders.
 */
public class EmptyOrderEditor implements OrderEditor {

    @Override
    public OrderGroupEntity getOrderGroup(boolean stop_editing_first) {
        // The stop_editing_first flag is ignored, and the same shared empty group is always
        // returned.
        return OrderGroupEntity.EMPTY;
    }

    @Override
    public void addOrders(OrderGroupEntity orderGroup) {}

    @Override
    public void removeOrders(Collection<OrderDataNode> orders) {}

    @Override
    public void addChangeListener(OrderEditorListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public OrderGroupMarker getGroupMarker() {
        return OrderGroupMarker.ALONE;
    }

    @Override
    public OrderEditorController getOrderEditorController() {
        throw new UnsupportedOperationException();
    }
}
