/*
 * Lets a TComboBox serve as a table or tree cell editor by replacing the editor delegate, so the
 * edited value is set and read through the combo box's selected item. The constructor swaps the
 * combo box's action listener, so selections reach the new delegate.
 */
package com.fenvetro.tos.ui.user.controls.combo;

import javax.swing.DefaultCellEditor;

/**
 * DefaultCellEditor for a TComboBox that reads and writes the cell value
 * through the combo box's selected item.
 */
public class TComboBoxCellEditor<V> extends DefaultCellEditor {
    private static final long serialVersionUID = 7055465513679648212L;

    @SuppressWarnings("unchecked")
    public TComboBoxCellEditor(TComboBox<V> comboBox) {
        super(comboBox);
        // Removes the delegate that super(comboBox) registered before installing the replacement;
        // without this, both delegates would listen to the combo box.
        comboBox.removeActionListener(delegate);
        comboBox.addActionListener(delegate = new TComboBoxCellEditorDelegate<>(comboBox));
    }

    /**
     * DefaultCellEditor passes the cell value to setValue when editing starts and reads
     * getCellEditorValue when it ends, so both go through the combo box selection.
     */
    private final class TComboBoxCellEditorDelegate<V> extends EditorDelegate {
        private static final long serialVersionUID = -7377442429970453978L;
        private final TComboBox<V> comboBox;

        TComboBoxCellEditorDelegate(TComboBox<V> comboBox) {
            this.comboBox = comboBox;
        }

        @Override
        public void setValue(Object value) {
            comboBox.setSelectedItem(value);
        }

        @Override
        public Object getCellEditorValue() {
            return comboBox.getSelectedItem();
        }
    }
}
