package com.fenvetro.tos.ui.user.alert.alertbook;

import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the alert book's Notes column: the note text, or the "click to add" hint the table gives
 * for the hovered row. A null value shows an empty cell.
 */
public class NotesColumnRenderer extends LabelRenderer<Object> implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        setValue(value);
        return this;
    }
}
