/*
 * Holds one table's content for printing: a title element, the column definitions and rows of
 * cells. Columns must be added before rows, because addRow sizes each new row's cell array from
 * the column count at that moment. The renderer reads column widths, the header style and per-row
 * line counts from here to measure and draw the table.
 */
package com.fenvetro.tos.export.targets.print;

import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;

import java.util.ArrayList;

final class TableInfo implements Info {
    private final TableStyle style;
    /**
     * Not set by the constructor, so it stays null until setHeaderStyle is called.
     */
    private HeaderStyle headerStyle;
    private final DataElement title;
    private final ArrayList<TableRow> rows;
    private final ArrayList<TableColumnInfo> columns;

    public int getHeaderLineCount() {
        if (getHeaderStyle() == HeaderStyle.INVISIBLE)
            return 0;

        // At least one line when the header is visible, otherwise the tallest caption; e.g.
        // captions of 1, 3 and 2 lines give 3.
        int line_count = 1;
        for (TableColumnInfo column: columns)
            line_count = Math.max(line_count, column.getLineCount());
        return line_count;
    }


    public HeaderStyle getHeaderStyle() {
        return headerStyle;
    }

    public void setHeaderStyle(HeaderStyle headerStyle) {
        this.headerStyle = headerStyle;
    }

    TableInfo(TableStyle tableStyle, String title) {
        this.style = tableStyle;
        this.title = new DataElement();
        this.title.addText(title);
        rows = new ArrayList<TableRow>();
        columns = new ArrayList<TableColumnInfo>();
    }

    // Column and row methods
    public TableColumnInfo addColumn(ColumnStyle columnStyle, ColumnHint columnHint) {
        TableColumnInfo columnData = new TableColumnInfo(columnStyle, columnHint);
        columns.add(columnData);
        return columnData;
    }

    public TableRow addRow(RowStyle rowStyle) {
        // Columns added after this call are not reflected in this row's fixed-size cell array.
        TableRow newRow = new TableRow(columns.size(), rowStyle);
        rows.add(newRow);
        return newRow;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public TableColumnInfo getColumn(int index) {
        return columns.get(index);
    }

    public int getRowCount() {
        return rows.size();
    }

    public TableRow getRow(int rowNum) {
        return rows.get(rowNum);
    }

    public TableCellInfo getValueAt(int rowNum, int cellNum) {
        TableRow row = rows.get(rowNum);
        TableCellInfo cell = row.getCell(cellNum);
        return cell;
    }

    public String getColumnName(int index) {
        return columns.get(index).getText();
    }

    public DataElement getTitle() {
        return title;
    }
}
