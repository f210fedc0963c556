package com.fenvetro.tos.ui.user.util.spinner;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits table cells with a spinner. A number in the cell is put into the spinner; editors of other
 * values set the spinner up with {@link #configureSpinner(Object)} first. Stopping commits the
 * typed text; text that does not parse keeps the editor open.
 */
public class SpinnerCellEditor<S extends JSpinner> extends AbstractCellEditor implements TableCellEditor {

    protected final S spinner;

    public SpinnerCellEditor(S spinner) {
        this.spinner = spinner;
    }

    public S getSpinner() {
        return spinner;
    }

    /**
     * Puts the value into the spinner.
     */
    public void configureSpinner(Object value) {
        spinner.setValue(value);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof Number)
            configureSpinner(value);
        return spinner;
    }

    @Override
    public Object getCellEditorValue() {
        return spinner.getValue();
    }

    @Override
    public boolean stopCellEditing() {
        try {
            spinner.commitEdit();
        } catch (ParseException e) {
            return false;
        }
        return super.stopCellEditing();
    }
}
