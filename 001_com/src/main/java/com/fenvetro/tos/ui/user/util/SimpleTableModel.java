package com.fenvetro.tos.ui.user.util;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only table model over a two-dimensional array, rows first. The array is not copied:
 * the owner changes its cells and fires the change.
 */
public class SimpleTableModel extends AbstractTableModel {

    private final Object[][] data;

    public SimpleTableModel(Object[][] data) {
        this.data = data;
    }

    @Override
    public int getRowCount() {
        return data.length;
    }

    @Override
    public int getColumnCount() {
        return data.length == 0 ? 0 : data[0].length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return data[rowIndex][columnIndex];
    }
}
