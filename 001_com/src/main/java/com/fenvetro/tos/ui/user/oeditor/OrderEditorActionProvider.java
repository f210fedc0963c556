/*
 * Builds ORDER-group action contexts for one order editor, carrying the editor's current orders,
 * the editor itself as data container and the triggering mouse event.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;

import java.awt.event.MouseEvent;

public class OrderEditorActionProvider implements ActionProvider {
    private final ContextDescriptor cd;
    private final ActionKey key;
    private final OrderEditor table;

    public OrderEditorActionProvider(ContextDescriptor cd, ActionKey key, OrderEditor table) {
        this.cd = cd;
        this.key = key;
        this.table = table;
    }

    @Override
    public ActionContext getActionContext(MouseEvent evt, ActionReason reason) {
        // A fresh context is built on every call, so it reflects the editor's orders at that
        // moment; stop_editing is true for every reason except ACTION_CURSOR.
        return new com.fenvetro.tos.ui.user.actions.ActionContext(
                    cd, ActionGroup.ORDER, key, table.getOrderGroup(reason != ACTION_CURSOR).getOrders(), table, evt);
    }
}
