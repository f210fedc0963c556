// Stand-in for com.miginfocom.calendar.grid.DateGrid of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.calendar.grid;

import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a date area. Cells follow each other along the primary dimension (0 horizontal,
 * 1 vertical) and wrap into lines, which follow each other along the other dimension. A cell is
 * addressed by a Point whose x is its column and y its row.
 */
public class DateGrid {
    private final ImmutableDateRange dateRange;
    private final DateRangeI[][] lines;
    private final int primaryDimension;
    private final GridRow[] primaryRows;
    private final GridRow[] secondaryRows;

    /**
     * @param lines the cells' dates, line by line
     * @param primaryRows the rows or columns along the primary dimension
     * @param secondaryRows the lines
     */
    public DateGrid(ImmutableDateRange dateRange, DateRangeI[][] lines, int primaryDimension,
                    GridRow[] primaryRows, GridRow[] secondaryRows) {
        this.dateRange = dateRange;
        this.lines = lines;
        this.primaryDimension = primaryDimension;
        this.primaryRows = primaryRows;
        this.secondaryRows = secondaryRows;
    }

    /**
     * The dates from the first cell to the last.
     */
    public ImmutableDateRange getDateRange() {
        return dateRange;
    }

    public int getPrimaryDimension() {
        return primaryDimension;
    }

    /**
     * @param dimension 0 for the rows or columns along the primary dimension, 1 for the lines
     */
    public GridRow[] getGridRows(int dimension) {
        return dimension == 0 ? primaryRows : secondaryRows;
    }

    public GridRow[] getRows() {
        return primaryDimension == 0 ? secondaryRows : primaryRows;
    }

    public GridRow[] getColumns() {
        return primaryDimension == 0 ? primaryRows : secondaryRows;
    }

    /**
     * The cell that holds the millisecond.
     *
     * @param reuse a point to fill and return, or null for a new one
     * @param isEnd millis is an exclusive end, so the cell of the millisecond before it counts
     * @throws IllegalArgumentException when no cell holds it
     */
    public Point getCell(long millis, Point reuse, boolean isEnd) {
        long t = isEnd ? millis - 1 : millis;
        for (int line = 0; line < lines.length; line++) {
            for (int i = 0; i < lines[line].length; i++) {
                if (lines[line][i].isContaining(t, false)) {
                    Point p = reuse != null ? reuse : new Point();
                    if (primaryDimension == 0)
                        p.setLocation(i, line);
                    else
                        p.setLocation(line, i);
                    return p;
                }
            }
        }
        throw new IllegalArgumentException("No cell of " + dateRange + " holds " + new java.util.Date(millis));
    }

    /**
     * The dates of the cell, or null when the point addresses none.
     */
    public DateRangeI getCellDateRange(Point cell) {
        int line = primaryDimension == 0 ? cell.y : cell.x;
        int i = primaryDimension == 0 ? cell.x : cell.y;
        if (line < 0 || line >= lines.length || i < 0 || i >= lines[line].length)
            return null;
        return lines[line][i];
    }

    /**
     * The pixel bounds of the cell.
     */
    public Rectangle getCellBounds(Point cell) {
        GridRow column = getColumns()[cell.x];
        GridRow row = getRows()[cell.y];
        return new Rectangle(column.getStart(), row.getStart(), column.getSize(), row.getSize());
    }

    /**
     * The pixel bounds of every cell that shares time with the range.
     */
    public List<Rectangle> getCellBounds(DateRangeI range) {
        List<Rectangle> bounds = new ArrayList<>();
        for (int line = 0; line < lines.length; line++) {
            for (int i = 0; i < lines[line].length; i++) {
                if (lines[line][i].isOverlapping(range))
                    bounds.add(getCellBounds(primaryDimension == 0 ? new Point(i, line) : new Point(line, i)));
            }
        }
        return bounds;
    }

    /**
     * All cells, as points, line by line.
     */
    public List<Point> getCells() {
        List<Point> cells = new ArrayList<>();
        for (int line = 0; line < lines.length; line++) {
            for (int i = 0; i < lines[line].length; i++)
                cells.add(primaryDimension == 0 ? new Point(i, line) : new Point(line, i));
        }
        return cells;
    }
}
