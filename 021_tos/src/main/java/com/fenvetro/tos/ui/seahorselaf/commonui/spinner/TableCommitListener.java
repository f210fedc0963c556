/*
 * Writes a spinner's edits straight into the enclosing table while the spinner sits inside a
 * SeahorseTable. On each ancestor event it looks up the nearest SeahorseTable ancestor, and it
 * listens for spinner changes only while such a table is found. On each change it copies the
 * table's current cell editor value into the editing row and column. install must be called before
 * this works, and uninstall removes both listeners.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.controls.table.SeahorseTable;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

public class TableCommitListener implements AncestorListener, ChangeListener {

    private final JSpinner spinner;
    private SeahorseTable table;

    public TableCommitListener(JSpinner spinner) {
        this.spinner = spinner;
    }

    public void install() {
        spinner.addAncestorListener(this);
        updateParentInfo();
    }

    public void uninstall() {
        spinner.removeAncestorListener(this);
        spinner.removeChangeListener(this);
    }

    @Override public void stateChanged(ChangeEvent e) {
        if (table != null) {
            TableCellEditor editor = table.getCellEditor();
            if (editor != null) {
                Object value = editor.getCellEditorValue();
                // The value is read from the table's cell editor, not from the change event.
                table.setValueAt(value, table.getEditingRow(), table.getEditingColumn());
            }
        }
    }

    @Override public void ancestorAdded(AncestorEvent event) {
        updateParentInfo();
    }

    @Override public void ancestorRemoved(AncestorEvent event) {
        updateParentInfo();
    }

    @Override public void ancestorMoved(AncestorEvent event) {
        updateParentInfo();
    }

    protected void updateParentInfo() {
        table = (SeahorseTable) SwingUtilities.getAncestorOfClass(SeahorseTable.class, spinner);
        // Removing before adding keeps at most one registration, however often ancestor events
        // arrive.
        spinner.removeChangeListener(this);
        if (table != null) {
            spinner.addChangeListener(this);
        }
    }
}
