/*
 * Paints a split price cell by reusing the shared panel. For each call, the focus frame follows
 * hasFocus, the LabeledPrice value fills the spinner and label, and the spinner mode is set from
 * the order node and offset for that row. The same panel instance is returned every time, so each
 * painted cell overwrites the previous cell's state.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.user.columns.PriceOffsetMode;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Uses two controls:
 * <ui>
 *     <li>{@link PriceUpDownControl} for the main part</li>
 *     <li>{@link CustomLabel} for labeling the main part (see {@link LabeledPrice})</li>
 * </ui>
 */
public class SplittedPriceRenderer extends SplittedPricePanel implements TableCellWithSpinner, TableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        focusBorder.setFocused(hasFocus);
        // The table must be a NodeTable of OrderDataNode; a plain JTable throws ClassCastException
        // here.
        @SuppressWarnings("unchecked")
        NodeTable<OrderDataNode> nt = (NodeTable<OrderDataNode>) table;
        OrderDataNode node = nt.getEntity(row);
        int offset = nt.getOffset(row);

        setValue(value);

        // The mode is read from the row's order, not from the cell value, matching how the editor
        // sets it.
        updown.setSelectedMode(PriceOffsetMode.resolve(OrderEntityColumnUtil.getOffsetMode(node, offset)));

        return this;
    }

    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // Row and column are ignored because one spinner serves every cell; the cast through
        // Object compiles for any UI type but throws at runtime if the spinner's UI is not a
        // SeahorseSpinnerUI.
        return (SeahorseSpinnerUI) (Object) updown.getUI();
    }
}
