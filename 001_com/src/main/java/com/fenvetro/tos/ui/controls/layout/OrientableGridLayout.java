/*
 * Lays out children in a grid of equal cells, splitting the container's space evenly and filling
 * either row by row or column by column. One of the row or column counts is fixed and the other
 * comes from the number of children in calculateRowsAndColumns; layout and size queries both use
 * that method and calculateGaps. Pixels left over from integer division are split to center the
 * grid, and right-to-left containers are filled from the right edge. Subclasses can override the
 * protected calculate methods to change sizing.
 */
package com.fenvetro.tos.ui.controls.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

public class OrientableGridLayout implements LayoutManager, Serializable {
    
    private static final long serialVersionUID = 20140919001L;

    /**
     * HORISONTAL fills each row before moving to the next; VERTICAL fills each column first.
     */
    public enum Orientation {
        HORISONTAL,
        VERTICAL,
    }
    
    protected final Orientation orientation;

    private int columnGap;
    private int rowGap;

    /**
     * A positive rowCount wins and the column count is then derived; a zero rowCount means
     * columnCount is the fixed one.
     */
    protected final int rowCount;
    protected final int columnCount;

    public OrientableGridLayout() {
        // One row, with as many columns as there are children.
        this(1, 0);
    }

    public OrientableGridLayout(int rowCount, int columnCount) {
        this(Orientation.HORISONTAL, rowCount, columnCount, 0, 0);
    }

    public OrientableGridLayout(Orientation orientation, int rowCount, int columnCount) {
        this(orientation, rowCount, columnCount, 0, 0);
    }

    /**
     * Rejects a null orientation, both counts zero, or any negative count; the gaps are not
     * checked.
     */
    public OrientableGridLayout(Orientation orientation, int rowCount, int columnCount, int columnGap, int rowGap) {
        if (orientation == null) {
            throw new IllegalArgumentException("Orientation cannot be null");
        }
        if (rowCount == 0 && columnCount == 0) {
            throw new IllegalArgumentException("Row and column count cannot both be zero");
        }
        if (rowCount < 0 || columnCount < 0) {
            throw new IllegalArgumentException("Row or column count cannot be negative");
        }
        this.orientation = orientation;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.columnGap = columnGap;
        this.rowGap = rowGap;
    }

    @Override
    public void layoutContainer(Container container) {
        synchronized (container.getTreeLock()) {
            int componentCount = container.getComponentCount();
            if (componentCount == 0) {
                return;
            }

            Dimension gridSize = calculateRowsAndColumns(componentCount);
            // These locals shadow the fields and hold the derived grid dimensions.
            int rowCount = gridSize.height;
            int columnCount = gridSize.width;

            Dimension gaps = calculateGaps(gridSize);
            Insets insets = container.getInsets();
            Dimension availableToLayoutSize = calculateAvailableToLayoutSize(container, insets);
            Dimension cellSize = calculateCellSize(availableToLayoutSize, gridSize, gaps);
            Dimension extraSize = calculateExtraSize(availableToLayoutSize, gridSize, cellSize, gaps);

            int x;
            int xIncrement;
            /*
             * Calculate grid corner depending on container orientation
             * In case of right-to-left, the grid starts from right edge - insets.right - cellWidth, so x-coordinate of the rightmost controls would be correct
             * Also x-increment should become negative, of course
             */

            if (container.getComponentOrientation().isLeftToRight()) {
                x = insets.left + extraSize.width;
                xIncrement = cellSize.width + columnGap;
            } else {
                x = container.getWidth() - insets.right - cellSize.width - extraSize.width;
                xIncrement = -cellSize.width - columnGap;
            }
            for (int column = 0; column < columnCount; column++) {
                int y = insets.top + extraSize.height;
                int yIncrement = cellSize.height + rowGap;
                for (int row = 0; row < rowCount; row++) {
                    int componentIndex;
                    if (orientation == Orientation.HORISONTAL) {
                        // With three columns and three rows, the cell at column 1 and row 2 takes
                        // child 7 in HORISONTAL order and child 5 in VERTICAL order; an index past
                        // the last child ends that column.
                        componentIndex = row * columnCount + column;
                    } else {
                        componentIndex = column * rowCount + row;
                    }
                    if (componentIndex >= componentCount) {
                        break;
                    }
                    // Every child gets exactly the cell size, whatever its own preferred size.
                    container.getComponent(componentIndex).setBounds(x, y, cellSize.width, cellSize.height);
                    y += yIncrement;
                }
                x += xIncrement;
            }
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container container) {
        return calculateLayoutSize(container, Component::getPreferredSize);
    }

    @Override
    public Dimension minimumLayoutSize(Container container) {
        return calculateLayoutSize(container, Component::getMinimumSize);
    }

    /**
     * Uses the widest and tallest child for every cell; four children in two fixed rows with a
     * largest size of 40 by 20 and gaps of 5 give 2*40+5 = 85 wide and 2*20+5 = 45 tall, plus
     * insets.
     */
    public Dimension calculateLayoutSize(Container container, Function<Component, Dimension> getSize) {
        synchronized (container.getTreeLock()) {
            int componentCount = container.getComponentCount();
            Dimension gridSize = calculateRowsAndColumns(componentCount);
            int rowCount = gridSize.height;
            int columnCount = gridSize.width;

            int columnWidth = 0;
            int rowHeight = 0;

            for (int i = 0; i < componentCount; i++) {
                Component comp = container.getComponent(i);
                Dimension size = getSize.apply(comp);
                columnWidth = Math.max(columnWidth, size.width);
                rowHeight = Math.max(rowHeight, size.height);
            }

            Insets insets = container.getInsets();
            Dimension gaps = calculateGaps(gridSize);
            int width = columnCount * columnWidth + gaps.width + insets.left + insets.right;
            int height = rowCount * rowHeight + gaps.height + insets.top + insets.bottom;
            return new Dimension(width, height);
        }
    }

    protected Dimension calculateGaps(Dimension gridSize) {
        // There is one gap fewer than there are columns or rows, so three columns with a gap of 5
        // need 10 pixels.
        return new Dimension((gridSize.width - 1) * columnGap, (gridSize.height - 1) * rowGap);
    }

    protected Dimension calculateRowsAndColumns(int componentCount) {
        int rowCount = this.rowCount;
        int columnCount = this.columnCount;
        if (rowCount > 0) {
            // Seven children in three fixed rows need ceil(7/3) = 3 columns.
            columnCount = (int) Math.ceil((float) componentCount / rowCount);
        } else {
            rowCount = (int) Math.ceil((float) componentCount / columnCount);
        }
        return new Dimension(columnCount, rowCount);
    }

    protected Dimension calculateAvailableToLayoutSize(final Container container, final Insets insets) {
        // getSize returns a new Dimension, so subtracting the insets from it leaves the container
        // untouched.
        Dimension size = container.getSize();
        size.width -= insets.left + insets.right;
        size.height -= insets.top + insets.bottom;
        return size;
    }

    protected Dimension calculateCellSize(final Dimension availableToLayoutSize, final Dimension gridSize,
            final Dimension gaps) {
        // Integer division can leave pixels unused: 105 wide, three columns and 10 pixels of gaps
        // give cells of 95/3 = 31.
        int cellWidth = (availableToLayoutSize.width - gaps.width) / gridSize.width;
        int cellHeight = (availableToLayoutSize.height - gaps.height) / gridSize.height;
        return new Dimension(cellWidth, cellHeight);
    }

    protected Dimension calculateExtraSize(final Dimension availableToLayoutSize, final Dimension gridSize,
            final Dimension cellSize, final Dimension gaps) {
        // Half the unused space offsets the grid to center it; in the example above, (105 - 103) /
        // 2 = 1 pixel on the left.
        int extraWidth = (availableToLayoutSize.width - (cellSize.width * gridSize.width + gaps.width)) / 2;
        int extraHeight = (availableToLayoutSize.height - (cellSize.height * gridSize.height + gaps.height)) / 2;
        return new Dimension(extraWidth, extraHeight);
    }

    /**
     * No per-component bookkeeping is needed because layout reads the container's children
     * directly.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * A new gap applies on the next layout or size query; this setter does not revalidate the
     * container.
     */
    public void setColumnGap(int columnGap) {
        this.columnGap = columnGap;
    }

    public void setRowGap(int rowGap) {
        this.rowGap = rowGap;
    }

    @Override
    @NonNls
    public String toString() {
        return "OrientableGridLayout{" + "orientation=" + orientation +
                ", columnGap=" + columnGap +
                ", rowGap=" + rowGap +
                ", rowCount=" + rowCount +
                ", columnCount=" + columnCount +
                '}';
    }
}
