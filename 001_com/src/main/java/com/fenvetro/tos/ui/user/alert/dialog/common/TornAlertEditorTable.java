/*
 * Configures an OrderEditorTable as a compact single-order editor for alerts, with no grid lines,
 * header, row selection, focus or row hover.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorModel;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorTable;

import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;

public class TornAlertEditorTable extends OrderEditorTable {

    public TornAlertEditorTable(ContextDescriptor cd, OrderEditorModel model, int minDisplayedRows,
            int maxDisplayedRows, GroupMarkerChangeListener listener) {
        super(cd, model, minDisplayedRows, maxDisplayedRows);
        setShowGrid(false);
        setRowSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setVisible(false);
        // A null listener leaves the inherited group marker listener unchanged.
        if (listener != null) {
            setGroupMarkerChangeListener(listener);
        }
        // Caps the order count at 1.
        setMaximumOrdersCount(1);
        setFocusable(false);
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
        // Returns no action context for any mouse event or reason.
        return null;
    }

    /**
     * Row hover is turned off for every row.
     */
    public boolean isRowsHoverable() {
        return false;
    }
}
