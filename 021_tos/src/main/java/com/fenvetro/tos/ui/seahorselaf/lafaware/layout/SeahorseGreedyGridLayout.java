/*
 * Lays components out row by row in a grid. Column widths are proportional to each column's widest
 * preferred width, and all rows get one equal height. grid counts rows and columns, and
 * columnWidths measures preferred widths per column. preferredLayoutSize and layoutContainer both
 * build on these two helpers, under the container's tree lock.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A grid whose columns are not equal: each column gets a share of the width in proportion to the
 * preferred width of its widest component, so wide content takes more room. Rows share the height
 * equally; gaps are given in font sizes as in {@link SeahorseGridLayout}.
 */
public class SeahorseGreedyGridLayout extends SeahorseGridLayout {
    private static final long serialVersionUID = 20240101001L;

    public SeahorseGreedyGridLayout(int rows, int cols, float hgapFs, float vgapFs) {
        super(rows, cols, hgapFs, vgapFs);
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        updateLafIfNeeded(target);
        synchronized (target.getTreeLock()) {
            int[] grid = grid(target);
            // Preferred width is the sum of the column widths plus the gaps between columns.
            int[] widths = columnWidths(target, grid);
            int width = 0;
            for (int w : widths)
                width += w;
            int height = 0;
            // Every row is as tall as the tallest component in the container, whatever its row.
            for (Component c : target.getComponents())
                height = Math.max(height, c.getPreferredSize().height);
            Insets insets = target.getInsets();
            return new Dimension(insets.left + insets.right + width + (grid[1] - 1) * getHgap(),
                insets.top + insets.bottom + grid[0] * height + (grid[0] - 1) * getVgap());
        }
    }

    @Override
    public void layoutContainer(Container target) {
        updateLafIfNeeded(target);
        synchronized (target.getTreeLock()) {
            int n = target.getComponentCount();
            // Without components there is nothing to place; grid would still count one cell.
            if (n == 0)
                return;
            int[] grid = grid(target);
            int rows = grid[0];
            int cols = grid[1];
            int[] preferred = columnWidths(target, grid);
            long total = 0;
            for (int w : preferred)
                total += w;
            Insets insets = target.getInsets();
            int width = target.getWidth() - insets.left - insets.right - (cols - 1) * getHgap();
            int height = target.getHeight() - insets.top - insets.bottom - (rows - 1) * getVgap();
            // The remainder of the division stays unused at the bottom: 100 pixels over 3 rows
            // gives 33 each.
            int rowHeight = rows == 0 ? 0 : height / rows;
            int[] widths = new int[cols];
            int used = 0;
            for (int c = 0; c < cols; c++) {
                // Example: 300 pixels and preferred widths 50 and 100 (total 150) give 100 and
                // 200. A total of zero splits the width equally.
                widths[c] = total == 0 ? width / cols : (int) (width * (long) preferred[c] / total);
                used += widths[c];
            }
            // What rounding leaves goes to the last column.
            widths[cols - 1] += width - used;
            for (int i = 0; i < n; i++) {
                // Components fill the grid row by row.
                int r = i / cols;
                int c = i % cols;
                int x = insets.left;
                // x is the left inset plus, for each earlier column, its width and one gap.
                for (int k = 0; k < c; k++)
                    x += widths[k] + getHgap();
                int y = insets.top + r * (rowHeight + getVgap());
                target.getComponent(i).setBounds(x, y, widths[c], rowHeight);
            }
        }
    }

    /**
     * @return rows and columns for the components, as GridLayout counts them
     */
    private int[] grid(Container target) {
        // At least one cell, so an empty container still counts one row and one column.
        int n = Math.max(1, target.getComponentCount());
        int rows = getRows();
        int cols = getColumns();
        // A positive row count wins and the columns are a ceiling division: 7 components in 3 rows
        // need 3 columns. Otherwise the rows come from the column count.
        if (rows > 0)
            cols = (n + rows - 1) / rows;
        else
            rows = (n + cols - 1) / cols;
        return new int[] {rows, cols};
    }

    private static int[] columnWidths(Container target, int[] grid) {
        int[] widths = new int[grid[1]];
        for (int i = 0; i < target.getComponentCount(); i++) {
            // Component i lies in column i modulo the column count.
            int c = i % grid[1];
            widths[c] = Math.max(widths[c], target.getComponent(i).getPreferredSize().width);
        }
        return widths;
    }
}
