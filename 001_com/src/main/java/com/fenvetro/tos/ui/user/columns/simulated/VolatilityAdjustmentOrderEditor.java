/*
 * Edits a volatility adjustment in an order table with an up/down spinner whose color scheme
 * follows the order side of the edited row.
 */
package com.fenvetro.tos.ui.user.columns.simulated;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

import java.awt.Component;

import javax.swing.JTable;

public class VolatilityAdjustmentOrderEditor extends UpDownTableCellSpinner {

    public VolatilityAdjustmentOrderEditor() {
        super((AbstractUpDownSpinnerModel) new FormattedPriceUpDownModel(0.001d, -999.99d, 999.99d,
                Double.NaN, DoubleFormat.PERCENT_ADJUSTMENT));
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cast assumes the editor is installed only on a NodeTable of order nodes;
        // getEntity(row) gives the order whose side picks the colors.
        NodeTable<OrderDataNode> nt = (NodeTable<OrderDataNode>) table;
        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);

        // Set after the super call has prepared the editor component, so the colors apply to this
        // row's side.
        setColorSchemeGetter(OrderEntityColumnUtil.resolveSpinnerColorSchemeGetter(nt.getEntity(row).getOrderSide()));

        return c;
    }
}
