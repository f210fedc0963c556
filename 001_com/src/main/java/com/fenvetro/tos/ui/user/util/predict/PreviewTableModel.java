package com.fenvetro.tos.ui.user.util.predict;

import javax.swing.table.AbstractTableModel;

/**
 * Base table model for the preview table.
 */
public abstract class PreviewTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 8120000557638223066L;
    /**
     * Fixed at construction. The column count never follows the data.
     */
    private final int columnCount;

    /**
     * Constructor of PreviewTableModel class.
     */
    protected PreviewTableModel(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Returns the cell value at row and column. 
     * 
     * @param  rowIndex
     * @param  columnIndex
     * @return String
     */
    public abstract String getValueAt(int rowIndex, int columnIndex);

    /**
     * A partial option refills the field and reopens the lookup. Any other row commits its value.
     */
    protected abstract boolean isPartialOption(int row);

    /**
     * Returns the number of columns.
     * 
     * @return int
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * When this is true, fitTableAndShowPopup hides the popup.
     */
    public abstract boolean isEmpty();
}
