// Stand-in for com.miginfocom.calendar.grid.GridRow of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.calendar.grid;

import com.miginfocom.util.dates.DateRangeI;

/**
 * One row or column of a date grid: where it starts, how many pixels it takes, and the dates of
 * its first cell (of the whole line when it is one line of wrapped cells).
 */
public class GridRow {
    private final int start;
    private final int size;
    private final DateRangeI dateRange;

    public GridRow(int start, int size, DateRangeI dateRange) {
        this.start = start;
        this.size = size;
        this.dateRange = dateRange;
    }

    public int getStart() {
        return start;
    }

    public int getSize() {
        return size;
    }

    public DateRangeI getDateRange() {
        return dateRange;
    }
}
