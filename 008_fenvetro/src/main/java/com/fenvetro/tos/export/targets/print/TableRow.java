/*
 * Holds one table row: the row style and a fixed array with one cell per column at creation,
 * filled in order by addCell. Its line count sets the row's printed height.
 */
package com.fenvetro.tos.export.targets.print;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.RowStyle;

class TableRow {
    private final TableCellInfo[] cellsList;
    private final RowStyle style;
    private int currentCell;

    public TableCellInfo addCell(CellStyle cellStyle) {
        TableCellInfo cell_data = new TableCellInfo(cellStyle);
        // At most column_count cells can be added; one more would index past the array.
        cellsList[currentCell] = cell_data;
        currentCell++;
        return cell_data;
    }


    public int getActiveCellNumber() {
        // Index of the last added cell, or -1 before any cell has been added.
        return currentCell - 1;
    }

    TableRow(int column_count, RowStyle style) {
        cellsList = new TableCellInfo[column_count];
        currentCell = 0;
        this.style = style;
    }

    public TableCellInfo getCell(int cellNumber) {
        return cellsList[cellNumber];
    }

    public String getCellText(int cellNumber) {
        return cellsList[cellNumber].getText();
    }

    public RowStyle getRowStyle() {
        return style;
    }

    public int getLineCount() {
        // Starts at 1 so the row is always at least one line high.
        int line_count = 1;
        for (TableCellInfo cell: cellsList)
            line_count = Math.max(line_count, cell.getLineCount());
        return line_count;
    }
}
