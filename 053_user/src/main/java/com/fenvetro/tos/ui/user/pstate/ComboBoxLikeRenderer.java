/*
 * Makes any table cell renderer look like a combo box by placing the wrapped renderer's output
 * inside one shared, borderless JComboBox.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Wrapper rendering a table cell as GUI combobox.
 */
public class ComboBoxLikeRenderer implements TableCellRenderer {
    private final TableCellRenderer renderer;
    /**
     * One combo box is reused for every cell, so each call overwrites its selected item and its
     * renderer.
     */
    private final JComboBox<?> comboBox = (JComboBox<?>) UIName.set(new JComboBox<>(),
        "ComboBoxLikeRenderer.1");

    public ComboBoxLikeRenderer(TableCellRenderer renderer) {
        this.renderer = renderer;
        comboBox.setBorder(null);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column) {
        comboBox.setSelectedItem(value);
        // Each call creates a new list renderer that captures this cell's arguments and ignores
        // the list's own, so the combo shows the wrapped renderer's component for this table cell.
        comboBox.setRenderer(new ListCellRenderer() {
            public Component getListCellRendererComponent(JList alist, Object avalue, int aindex,
                                                          boolean aisSelected, boolean acellHasFocus) {
                return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });
        return comboBox;
    }
}
