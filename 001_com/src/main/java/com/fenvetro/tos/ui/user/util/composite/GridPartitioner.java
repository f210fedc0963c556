package com.fenvetro.tos.ui.user.util.composite;

/**
 * Conversion of one dimensional list (array) of grid cells into a two
 * dimensional list.
 */
public interface GridPartitioner {

    /**
     * Returns a number of rows in partitioned grid.
     */
    public int getRowCount();

    /**
     * Returns a number of columns in partitioned grid at specified {@code row}.
     */
    public int getColumnCount(int row);

    /**
     * Converts cell index in one dimensional grid into its row in the partitioned grid.
     */
    public int getRowIndex(int cellIndex);

    /**
     * Returns cell index in one dimensional grid where row of the partitioned
     * grid at specified index starts.
     * @param row index of the partitioned grid row.
     * @return cell index in one dimensional grid where row starts.
     */
    public int getStartIndex(int row);

    /**
     * Returns cell index in one dimensional grid where row of the partitioned
     * grid at specified index ends.
     * @param row index of the partitioned grid row.
     * @return cell index in one dimensional grid where row ends.
     */
    public int getEndIndex(int row);

}
