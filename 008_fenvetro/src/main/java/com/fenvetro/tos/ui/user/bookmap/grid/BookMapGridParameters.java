/*
 * Holds one cell's position and the grid's size, and answers layout questions from them; a
 * maximized cell counts as a single cell and as the bottom row whatever its position.
 */
package com.fenvetro.tos.ui.user.bookmap.grid;

import org.jetbrains.annotations.NonNls;

@NonNls
public class BookMapGridParameters {

    private final int row;
    private final int col;
    private final int rowCount;
    private final int columnCount;
    private final boolean maximized;

    public BookMapGridParameters() {
        this(0, 0, 0, 0, false);
    }

    public BookMapGridParameters(int row, int col, int rowCount, int columnCount, boolean maximized) {
        this.row = row;
        this.col = col;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.maximized = maximized;
    }

    public boolean isSingleCell() {
        return maximized || !isManyCells();
    }

    public boolean isManyCells() {
        return rowCount > 1 || columnCount > 1;
    }

    /**
     * Rows are zero-based, so with rowCount 3 only row 2 matches (2 + 1 == 3); the all-zero
     * default is never the bottom row, since 0 + 1 != 0.
     */
    public boolean isBottomRow() {
        return maximized || this.row + 1 == this.rowCount;
    }

}
