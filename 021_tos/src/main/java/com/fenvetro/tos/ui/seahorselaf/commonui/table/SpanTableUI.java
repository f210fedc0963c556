package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SpanConfig;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SpannableTable;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * UI of a {@link SpannableTable}: the cells of a span are painted as one cell, with the renderer of
 * the span's first column stretched over all of its columns and no grid line inside it.
 */
public class SpanTableUI extends SeahorseTableUI {

    public SpanTableUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * Starts each painted range at the first column of any span the clip cuts into, so a span
     * that begins left of the clip is still painted.
     */
    @Override
    protected void paintCells(Graphics g, int rMin, int rMax, int cMin, int cMax) {
        SpanConfig spanConfig = getSpanConfig();
        int firstColumn = cMin;
        if (spanConfig != null) {
            for (int row = rMin; row <= rMax; row++) {
                firstColumn = Math.min(firstColumn, spanConfig.getVisibleCellColumn(row, cMin));
            }
        }
        super.paintCells(g, rMin, rMax, firstColumn, cMax);
    }

    @Override
    protected void paintCell(Graphics g, Rectangle cellRect, int row, int column, Color borderColor) {
        SpanConfig spanConfig = getSpanConfig();
        if (spanConfig == null) {
            super.paintCell(g, cellRect, row, column, borderColor);
            return;
        }
        // A cell inside a span is painted by the span's first cell.
        if (spanConfig.getVisibleCellColumn(row, column) != column) {
            return;
        }
        int spanWidth = spanConfig.getSpanWidth(row, column);
        Rectangle rect = cellRect;
        if (spanWidth > 1) {
            rect = getCellRect(row, column, false).union(getCellRect(row, column + spanWidth - 1, false));
        }
        super.paintCell(g, rect, row, column, borderColor);
    }

    /**
     * Draws the grid as SeahorseTableUI does, but the vertical lines row by row, leaving out the
     * lines between the columns of a span.
     */
    @Override
    protected void paintGrid(Graphics g, int rMin, int rMax, int cMin, int cMax) {
        SpanConfig spanConfig = getSpanConfig();
        if (spanConfig == null || !table.getShowVerticalLines()) {
            super.paintGrid(g, rMin, rMax, cMin, cMax);
            return;
        }
        TableColorScheme colorScheme = resolveColorScheme(table);
        Rectangle affectedArea = getCellRect(rMin, cMin).union(getCellRect(rMax, cMax));
        if (table.getShowHorizontalLines()) {
            int y = affectedArea.y;
            int margin = table.getRowMargin();
            int offset = (margin + 1) / 2;
            int stopRow = Math.min(rMax + 1, table.getRowCount() - 1);
            for (int row = rMin; row < stopRow; row++) {
                y += table.getRowHeight(row);
                g.setColor(gridColor(colorScheme.getHGridColor(row)));
                g.fillRect(affectedArea.x, y - offset, affectedArea.width, margin);
            }
        }

        boolean leftToRight = table.getComponentOrientation().isLeftToRight();
        int margin = table.getColumnModel().getColumnMargin();
        int offset = (margin + 1) / 2;
        // As in SeahorseTableUI, a line follows each painted column except the last table column.
        int stopColumn = Math.min(cMax + 1, table.getColumnCount() - 1);
        for (int row = rMin; row <= rMax; row++) {
            for (int column = cMin; column < stopColumn; column++) {
                // The line after this column lies inside a span when the next column belongs to it.
                if (spanConfig.getVisibleCellColumn(row, column + 1) != column + 1) {
                    continue;
                }
                Rectangle cell = getCellRect(row, column);
                int x = leftToRight ? cell.x + cell.width : cell.x;
                g.setColor(gridColor(colorScheme.getVGridColor(column)));
                g.fillRect(x - offset, cell.y, margin, cell.height);
            }
        }
    }

    private Color gridColor(Color schemeColor) {
        return schemeColor != null ? schemeColor : table.getGridColor();
    }

    private SpanConfig getSpanConfig() {
        return table instanceof SpannableTable ? ((SpannableTable) table).getSpanConfig() : null;
    }
}
