package com.fenvetro.tos.ui.user.phasescores.groupedit;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits the scores-enabled column with a check box. A click on the box ends editing at once, so
 * the new Boolean reaches the column's setValueAt.
 */
class PhaseScoresEnabledEditor extends AbstractCellEditor implements TableCellEditor {
    private final PhaseScoresEnabledPanel panel = new PhaseScoresEnabledPanel();

    public PhaseScoresEnabledEditor() {
        panel.setOpaque(false);
        panel.getCheckBox().setOpaque(false);
        panel.getCheckBox().addActionListener(e -> stopCellEditing());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        panel.getCheckBox().setSelected(Boolean.TRUE.equals(value));
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        return panel.getCheckBox().isSelected();
    }
}
