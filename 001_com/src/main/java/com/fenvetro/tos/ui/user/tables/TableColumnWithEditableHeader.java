/*
 * Contract for a column that renders its own header and supplies an editor component for it, with
 * listener registration and stop-editing calls taking the owning table as argument.
 */
package com.fenvetro.tos.ui.user.tables;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellRenderer;

public interface TableColumnWithEditableHeader<T extends JTable> extends TableCellRenderer {

    JComponent getHeaderEditor(T table);

    void addCellEditorListener(T table, CellEditorListener cellEditorListener);

    void removeCellEditorListener(T table, CellEditorListener cellEditorListener);

    boolean stopCellEditing(T table);
}
