/*
 * Table that passes its descriptor, base action group and model to the base table unchanged, but
 * reports no action context for any mouse event or action reason.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionReason;

import java.awt.event.MouseEvent;

public class TableWithNoActions<E> extends TosNodeTable<E> {

    public TableWithNoActions(ContextDescriptor cd, ActionGroup baseActionGroup, NodeTableModel<E> model) {
        super(cd, baseActionGroup, model);
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
        return null;
    }

}
