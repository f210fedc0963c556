/*
 * An order editor table used inside a drop-down. It never subscribes its orders, shows no column
 * tooltips and reports the ALONE group marker. When rows are selected, it adds the leg index of
 * the row under the mouse to the action context's data.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class DropDownEditorTable extends OrderEditorTable {

    public DropDownEditorTable(ContextDescriptor cd, OrderEditorModel model) {
        super(cd, model, 4);
    }

    @Override
    protected void subscribeOrders(Collection<OrderDataNode> s, boolean subscribe) {} // do not subscribe

    @Override
    protected String getColumnToolTip(int row, int col, MouseEvent event) {
        return null;
    }

    @Override
    public OrderGroupMarker getGroupMarker() {
        return OrderGroupMarker.ALONE;
    }

    @Override
    public ActionContext getActionContext(MouseEvent event, ActionReason reason) {
        ActionContext ac = super.getActionContext(event, reason);
        // A null base context means no action applies here, and with no selection the base context
        // is returned unchanged.
        if (ac == null)
            return null;
        List<OrderDataNode> l = getSelectedEntities();
        if (l.isEmpty())
            return ac;
        // The new data is a two-element array: first a one-entry map from "order.leg.index" to the
        // offset of the row at the mouse point, then the original data.
        return new ActionContext(cd, ac.getBaseActionGroup(), ac.getActionKey(), new Object[] {
            Collections.singletonMap("order.leg.index", getOffset(rowAtPoint(event.getPoint()))), ac.getData() },
            ac.getDataContainer(), ac.getMouseEvent());
    }
}
