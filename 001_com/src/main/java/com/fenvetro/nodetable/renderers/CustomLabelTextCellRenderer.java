package com.fenvetro.nodetable.renderers;

import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer that shows a cell's value as the text of a label whose colors, sizes and font are
 * those set on it, whatever the cell's selection.
 */
public class CustomLabelTextCellRenderer extends LabelRenderer<Object> implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        setValue(value);
        return this;
    }
}
