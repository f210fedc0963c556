/*
 * Implements header editing for a column with no header editor and no renderer component. Listener
 * registration and stopping the edit are passed to the table, with this column object identifying
 * which header is involved.
 */
package com.fenvetro.tos.ui.user.tables;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;

/**
 * Default implementation for TableColumnWithEditableHeader interface methods.
 */
public class DefaultTableColumnWithEditableHeader<T extends TosNodeTableWithEditableHeader<?>>
    implements TableColumnWithEditableHeader<T>
{
    @Override
    public JComponent getHeaderEditor(T table) {
        return null;
    }

    @Override
    public void addCellEditorListener(T table, CellEditorListener listener) {
        table.addHeaderColumnListener(this, listener);
    }

    @Override
    public void removeCellEditorListener(T table, CellEditorListener listener) {
        table.removeHeaderColumnListener(this, listener);
    }

    @Override
    public boolean stopCellEditing(T table) {
        // Whether editing stopped is decided by the table for this column's header.
        return table.stopHeaderCellEditing(this);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        return null;
    }

}
