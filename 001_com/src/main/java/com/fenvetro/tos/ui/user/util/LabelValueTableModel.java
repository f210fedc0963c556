/*
 * Two-column Swing table model whose rows hold a label supplier and a value supplier. Cells are
 * computed by calling the supplier on every getValueAt, so a shown value can change without
 * touching the rows. Rows are only appended, each with a single-row insert event, and
 * fireValuesUpdated tells listeners to re-read the value column of all rows.
 */
package com.fenvetro.tos.ui.user.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class LabelValueTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -7018913278552285268L;

    public static final int LABEL_COLUMN = 0;
    public static final int VALUE_COLUMN = 1;

    private final List<Row> rows = new ArrayList<Row>();

    public void addRow(Supplier<String> labelSupplier, Supplier<Object> valueSupplier) {
        addRow(new Row(labelSupplier, valueSupplier));
    }

    public void addRow(String label, Supplier<Object> valueSupplier) {
        // The label is fixed, while the value is read again each time the cell is requested.
        addRow(new Row(() -> label, valueSupplier));
    }

    public void addRow(String label, Object value) {
        addRow(new Row(() -> label, () -> value));
    }

    public void addEmptyRow() {
        addRow("", () -> "");
    }

    private void addRow(Row row) {
        rows.add(row);
        // After the add, the new row is at the last index; the third row, for example, is inserted
        // at index 2.
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void fireValuesUpdated() {
        // The event covers rows 0 through getRowCount() - 1, in the value column only.
        if (rows.isEmpty()) {
            return;
        }
        fireTableChanged(new TableModelEvent(this, LABEL_COLUMN, getRowCount() - 1, VALUE_COLUMN,
            TableModelEvent.UPDATE));
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final Row row = rows.get(rowIndex);
        switch (columnIndex) {
        case LABEL_COLUMN:
            return row.getLabelSupplier().get();
        case VALUE_COLUMN:
            return row.getValueSupplier().get();
        }
        // Any column index other than 0 or 1 ends here; a bad row index fails earlier in rows.get.
        throw new IllegalArgumentException("Column index is out of range");
    }

    private static class Row {
        private final Supplier<String> labelSupplier;
        private final Supplier<Object> valueSupplier;

        public Row(Supplier<String> labelSupplier, Supplier<Object> valueSupplier) {
            this.labelSupplier = labelSupplier;
            this.valueSupplier = valueSupplier;
        }

        public Supplier<String> getLabelSupplier() {
            return labelSupplier;
        }

        public Supplier<Object> getValueSupplier() {
            return valueSupplier;
        }
    }
}
