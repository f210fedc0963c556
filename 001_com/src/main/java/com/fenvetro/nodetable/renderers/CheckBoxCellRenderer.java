package com.fenvetro.nodetable.renderers;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer that shows a {@link Boolean} cell as a centred check box, checked for
 * {@link Boolean#TRUE}, enabled when the cell is editable and on the table's selection colors
 * when selected.
 */
public class CheckBoxCellRenderer extends CustomCheckBox implements TableCellRenderer {

    public CheckBoxCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        setSelected(Boolean.TRUE.equals(value));
        setEnabled(table.isCellEditable(row, column));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}
