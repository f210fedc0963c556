/*
 * Displays price slices as a fixed grid: no sorting, no column reordering or resizing, no row
 * selection, and column widths are never stored. Its viewport asks for the full preferred size,
 * and it accepts no action keys.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.ActionSource;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.awt.Dimension;

import javax.swing.JTable;

public class PriceSliceTable extends TosNodeTable<PriceSliceEntity> implements ActionSource {

    public PriceSliceTable(ContextDescriptor cd, ActionGroup actionGroup, NodeTableModel<PriceSliceEntity> tableModel) {
        super(new ContextDescriptor(cd), actionGroup, tableModel);
        // The REGIONAL action is hidden through the descriptor this table was given in the call
        // above.
        ActionRegistry.hideAction(getContextDescriptor(), SymbolActionItem.REGIONAL);
        tableModel.setSortingModel(null);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        setRowSelectionAllowed(false);
    }

    /**
     * Left empty so that widths forced by the columns are not persisted.
     */
    @Override
    protected void storeWidths() {}

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public boolean accept(ActionKey key) {
        return false;
    }
}
