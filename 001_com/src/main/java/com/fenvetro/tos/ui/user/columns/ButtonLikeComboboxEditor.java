package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.widgets.ButtonLikeCombobox;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell with a ButtonLikeCombobox: the button shows the cell's value as its text and its
 * popup menu offers the choices. Subclasses say what value the edit commits.
 */
public abstract class ButtonLikeComboboxEditor extends AbstractCellEditor implements TableCellEditor {
    protected final ButtonLikeCombobox comboBox;

    public ButtonLikeComboboxEditor(ButtonLikeCombobox comboBox) {
        this.comboBox = comboBox;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A null value shows as an empty button.
        comboBox.setText(value == null ? "" : value.toString());
        return comboBox;
    }
}
