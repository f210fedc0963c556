/*
 * Sizes detail-table scroll panes and columns to their content. The pane's preferred height
 * follows the table's current row count within row bounds, and resizeTableByContent sets each
 * column's preferred width from its header and cells.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DetailsTableUtil {

    private DetailsTableUtil() {
    }

    public static JScrollPane createScrollPane(final JTable table, int horizontalScrollbar) {
        // The default bounds are 2 and 15 rows.
        return createScrollPane(table, horizontalScrollbar, 2, 15);
    }

    /**
     * Passing the same value as both bounds caps the visible height at exactRows rows.
     */
    public static JScrollPane createScrollPaneExactRows(final JTable table, int horizontalScrollbar, final int exactRows) {
        return createScrollPane(table, horizontalScrollbar, exactRows, exactRows);
    }

    public static JScrollPane createScrollPane(final JTable table, int horizontalScrollbar, final int minRows, final int maxRows) {
        return createScrollPane(table, horizontalScrollbar, minRows, maxRows, false);
    }

    public static JScrollPane createScrollPane(final JTable table, int horizontalScrollbar, final int minRows,
        final int maxRows, final boolean adjustWidth)
    {
        return UIName.set(new JScrollPane(table,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            horizontalScrollbar) {
            // Recomputed on every layout pass, so the height follows rows added to or removed from
            // the model without rebuilding the pane.
            @Override
            public Dimension getPreferredSize() {
                int tablePrefHeight = table.getRowCount() * table.getRowHeight() +
                                      table.getTableHeader().getPreferredSize().height;
                // Example: row height 16, header 20, 30 rows, bounds 2 and 15. getRowCount gives
                // 15, so the height is 15*16+20 = 260.
                int scrollPanePrefHeight = getRowCount(table, minRows, maxRows) * table.getRowHeight() +
                                           table.getTableHeader().getPreferredSize().height;
                // With adjustWidth, when the full table is taller than the pane (in the example
                // 30*16+20 = 500 > 260), the vertical scrollbar's width is added to the table's
                // width.
                int scrollBarWidth = adjustWidth && tablePrefHeight > scrollPanePrefHeight
                    ? getVerticalScrollBar().getPreferredSize().width
                    : 0;
                return new Dimension(table.getPreferredSize().width + scrollBarWidth, scrollPanePrefHeight);
            }
        }, "DetailsTableUtil.1");
    }

    /**
     * Example with bounds 2 and 15: 1 row gives 1, 5 rows give 5, 20 rows give 15. Counts within
     * the bounds are returned unchanged.
     */
    private static int getRowCount(JTable table, int minRows, int maxRows) {
        int rowCount = table.getRowCount();
        if (rowCount < minRows) {
            return minRows - 1;
        } else if (rowCount > maxRows) {
            return maxRows;
        }
        return rowCount;
    }

    public static void resizeTableByContent(JTable table, Boolean setColumnsResizable) {
        resizeTableByContent(table, setColumnsResizable, 0);
    }

    /**
     * Measures every column from its header renderer and from each cell's prepared renderer, so
     * the cost grows with rows times columns; on an empty table only the headers count.
     */
    public static void resizeTableByContent(JTable table, Boolean setColumnsResizable, int viewportSizeWidthAddition) {
        TableColumnModel columnModel = table.getColumnModel();
        int columnsCount = columnModel.getColumnCount();
        int rowCount = table.getRowCount();
        for (int column = 0; column < columnsCount; column++) {
            TableColumn tableColumn = columnModel.getColumn(column);
            // Null leaves each column's resizable flag unchanged.
            if (setColumnsResizable != null)
                tableColumn.setResizable(setColumnsResizable);
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
            if (headerRenderer == null)
                headerRenderer = table.getTableHeader().getDefaultRenderer();
            Component headerComponent = headerRenderer.getTableCellRendererComponent(table,
                tableColumn.getHeaderValue(), false, false, -1, column);
            int width = headerComponent.getPreferredSize().width;
            for (int row = 0; row < rowCount; row++) {
                TableCellRenderer renderer = table.getCellRenderer(row, column);
                Component component = table.prepareRenderer(renderer, row, column);
                width = Math.max(component.getPreferredSize().width, width);
            }
            // Two pixels are added over the widest rendered value.
            tableColumn.setPreferredWidth(width + 2);
        }
        // Auto-resize is switched off so the table keeps these preferred widths instead of
        // stretching its columns to the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        final Dimension prefSize = table.getPreferredSize();
        prefSize.width += viewportSizeWidthAddition;
        // The viewport asks for the table's whole preferred size plus the extra width; for
        // example, a 300-wide table with an addition of 20 requests 320.
        table.setPreferredScrollableViewportSize(prefSize);
    }
}
