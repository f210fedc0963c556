/*
 * Adds order-side coloring to the volatility adjustment renderer, so the spinner in each order row
 * takes the color scheme of that order's side.
 */
package com.fenvetro.tos.ui.user.columns.simulated;

import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;

import javax.swing.JTable;

public class VolatilityAdjustmentOrderRenderer extends VolatilityAdjustmentRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        CdNodeTable<OrderDataNode> nt = (CdNodeTable<OrderDataNode>) table;
        OrderDataNode node = nt.getEntity(row);
        Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Applied to the spinner inherited from the parent after the parent has rendered, so this
        // is the last color setting made for the row.
        spinner.setColorSchemeGetter(OrderEntityColumnUtil.resolveSpinnerColorSchemeGetter(node.getOrderSide()));

        return renderer;
    }
}
