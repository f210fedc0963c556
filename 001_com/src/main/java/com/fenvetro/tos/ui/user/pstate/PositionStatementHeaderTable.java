/*
 * Position table used only to draw a fixed column header. It turns off sorting, column reordering,
 * column resizing and row selection, and it accepts no action keys.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;

public class PositionStatementHeaderTable<E extends PositionStatementEntity> extends PositionStatementTable<E> {

    public PositionStatementHeaderTable(ContextDescriptor cd, ActionGroup actionGroup, NodeTableModel<E> tableModel) {
        super(cd, actionGroup, tableModel, false);
        tableModel.setSortingModel(null);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        setRowSelectionAllowed(false);
    }

    @Override
    public boolean accept(ActionKey key) {
        // Returning false for every key keeps actions from being handled through this header.
        return false;
    }
}
