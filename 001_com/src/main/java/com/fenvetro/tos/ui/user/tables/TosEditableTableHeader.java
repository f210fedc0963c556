/*
 * Table header that edits one column header at a time by laying a component over it. editAt maps a
 * mouse x position to a view column and asks the table for the entity column behind it. If that
 * column supplies a header editor, editAt sizes it to the header cell, adds it as a child and
 * registers this header as its cell editor listener. The editor is removed when editing stops or
 * is canceled, and on any column add, removal, real move or selection change. The current column
 * and its view index are the only editing state.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.NodeTableHeader;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NonNls;

public class TosEditableTableHeader extends NodeTableHeader implements CellEditorListener {

    @NonNls
    private static final String UI_CLASS_ID = "EditableHeaderUI";

    private TableColumnWithEditableHeader<JTable> currentEditableColumn;
    /**
     * View index of the edited header cell, used to compute the area to repaint; reset to -1 after
     * removal.
     */
    private int currentEditableColumnIndex;

    public TosEditableTableHeader(TableColumnModel tableColumnModel) {
        super(tableColumnModel);
        tableColumnModel.addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent tableColumnModelEvent) {
                removeCurrentEditableColumn();
            }

            public void columnRemoved(TableColumnModelEvent tableColumnModelEvent) {
                removeCurrentEditableColumn();
            }

            public void columnMoved(TableColumnModelEvent tableColumnModelEvent) {
                // A move with equal indexes leaves every column in place, so editing continues.
                if (tableColumnModelEvent.getToIndex() == tableColumnModelEvent.getFromIndex())
                    return;

                removeCurrentEditableColumn();
            }

            // Width changes keep the editor open, and its bounds are not updated here.
            public void columnMarginChanged(ChangeEvent changeEvent) {

            }

            public void columnSelectionChanged(ListSelectionEvent listSelectionEvent) {
                removeCurrentEditableColumn();
            }
        });
    }

    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    public boolean editAt(MouseEvent e) {
        // Stop editing if current component exists and rejects to
        // be removed (content is invalid / hidden)
        if (currentEditableColumn != null && !currentEditableColumn.stopCellEditing(getTable()))
            return false;

        // Look up column header # by its x-coordinate
        Point p = e.getPoint();
        TableColumnModel columnModel = getColumnModel();
        // Returns -1 when x lies past the last column, for example in the empty area to the right
        // of the headers.
        int index = columnModel.getColumnIndexAtX(p.x);
        if (index < 0)
            return false;

        // Try to obtain the entity column behind the header
        int columnModelIndex = columnModel.getColumn(index).getModelIndex();
        // The view index is converted to a model index first because entity columns are looked up
        // by model index; the header must belong to a NodeTable or this cast fails.
        EntityColumn<?> entityColumn = ((NodeTable<?>) getTable()).getEntityColumn(columnModelIndex);
        if (!(entityColumn instanceof TableColumnWithEditableHeader))
            return false;
        //noinspection unchecked
        TableColumnWithEditableHeader<JTable> columnWithEditableHeader =
                (TableColumnWithEditableHeader<JTable>) entityColumn;

        // Get editable header UI component
        Component editorComponent = columnWithEditableHeader.getHeaderEditor(getTable());
        if (editorComponent == null)
            return false;

        // Set the editable (sub)component
        currentEditableColumnIndex = index;
        // Placing the editor exactly on the header cell makes it cover the rendered header.
        editorComponent.setBounds(getHeaderRect(index));
        add(editorComponent);
        editorComponent.validate();

        // Registers for stop and cancel events only after the component is in place.
        setCurrentEditableColumn(columnWithEditableHeader);
        return true;
    }

    public Component getEditorComponent() {
        // Asks the column again instead of keeping a reference, so the result is whatever the
        // column returns now.
        return currentEditableColumn == null ? null : currentEditableColumn.getHeaderEditor(getTable());
    }

    public void editingStopped(ChangeEvent changeEvent) {
        removeCurrentEditableColumn();
    }

    public void editingCanceled(ChangeEvent changeEvent) {
        removeCurrentEditableColumn();
    }

    private void setCurrentEditableColumn(TableColumnWithEditableHeader<JTable> column) {
        // Moving the listener from the old column to the new one keeps this header registered with
        // at most one column.
        if (currentEditableColumn != null)
            currentEditableColumn.removeCellEditorListener(getTable(), this);
        if (column != null)
            column.addCellEditorListener(getTable(), this);
        currentEditableColumn = column;
    }

    private void removeCurrentEditableColumn() {
        if (currentEditableColumn == null)
            return;

        currentEditableColumn.removeCellEditorListener(getTable(), this);
        requestFocusInWindow(); // whatever its value is, return focus from component before removing it
        remove(currentEditableColumn.getHeaderEditor(getTable()));

        // The rectangle is taken before the index is reset, so the repaint covers the cell the
        // editor occupied.
        Rectangle cellRectangle = getHeaderRect(currentEditableColumnIndex);
        setCurrentEditableColumn(null);
        currentEditableColumnIndex = -1;
        repaint(cellRectangle);
    }
}
