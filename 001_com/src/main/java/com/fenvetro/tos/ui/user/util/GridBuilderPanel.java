/*
 * Grid-size picker: a panel of small squares where hovering highlights a block and clicking
 * reports its size. Mouse events on the squares update the selected square. A pluggable selection
 * strategy (single, fill-range or multi-select) then decides which squares are painted
 * highlighted. A click hands the selected square's 1-based row and column counts to the listener.
 * setBorderRowColumn outlines a block and resets the selection from the active strategy, so choose
 * the strategy before calling it.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class GridBuilderPanel extends JPanel {

    /**
     * Columns scale with the default screen width, clamped to 5..8: a width of 1280 gives
     * (1280-270)/150 = 6, while 1920 gives 11 and is capped at 8.
     */
    private static int calculateColumnCount() {
        GraphicsDevice device = Util.getDefaultScreenDevice();
        assert device != null;
        DisplayMode displayMode = device.getDisplayMode();
        assert displayMode != null;
        int width = displayMode.getWidth();

        return Math.min(Math.max((width - 270) / 150, 5), 8);
    }

    public static GridBuilderPanel createGridBuilder() {
        return UIName.set(new GridBuilderPanel(4, calculateColumnCount()), "GridBuilderPanel.1");
    }

    private final int row_count;
    private final int column_count;

    /**
     * Zero-based bottom-right corner of the outlined block; -1 means no outline is drawn.
     */
    private int border_row = -1;
    private int border_column = -1;

    private Square selected;
    private Square[] squares;
    private Listener listener;

    private final SelectionStrategy single = new SelectionStrategy() {

        @Override
        public Square getInitial() {
            return squares[0];
        }

        @Override
        public boolean setColor(final MouseEvent me, final int row, final int col) {
            return row == selected.row && col == selected.column;
        }

    };

    private final SelectionStrategy fillRange = new SelectionStrategy() {

        // Uses the border corner, so with this strategy setBorderRowColumn needs a row and column
        // of at least 1 to give a valid index.
        @Override
        public Square getInitial() {
            return squares[column_count * border_row + border_column];
        }

        @Override
        public boolean setColor(final MouseEvent me, final int row, final int col) {
            final boolean inside;
            // A null event, as passed from the constructor or setBorderRowColumn, clears the grid.
            // Otherwise the block from the top-left to the selected square lights only while the
            // pointer is over the panel, so leaving the panel clears it.
            if (me == null) {
                inside = false;
            } else {
                inside = contains(SwingUtilities.convertPoint(me.getComponent(), me.getPoint(),
                    GridBuilderPanel.this));
            }
            return inside && row <= selected.row && col <= selected.column;
        }

    };

    private SelectionStrategy selectionStrategy = single;

    private GridBuilderPanel(int row_count, int column_count) {
        this.row_count = row_count;
        this.column_count = column_count;

        setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        setLayout(new GridLayout(row_count, column_count, 3, 3));
        // Squares are stored row-major, so square (i, j) sits at column_count * i + j, matching
        // the order in which GridLayout places them.
        squares = new Square[row_count * column_count];

        MouseListener listener = new MyListener();

        for (int i = 0; i < row_count; i++)
            for (int j = 0; j < column_count; j++) {
                Square comp = new Square(i, j);
                comp.addMouseListener(listener);
                squares[column_count * i + j] = comp;
                add(comp);
            }

        // The panel also listens itself, so exits and clicks on the gaps between squares also
        // refresh or report.
        addMouseListener(listener);

        // A selection must exist before refreshColors, because every strategy reads selected.
        selected = squares[0];

        refreshColors(null);
    }

    public void setMultiSelectMode(final int count) {
        selectionStrategy = new SelectionStrategy() {

            @Override
            public Square getInitial() {
                return squares[0];
            }

            // Lights the first count squares, in row-major order, within a block as wide as the
            // hovered column. With count 5 over column 1 the width is 2 and getRowsRequired(5, 2)
            // gives 2, so (0,0), (0,1), (1,0), (1,1) and (2,0) are lit.
            @Override
            public boolean setColor(final MouseEvent me, final int row, final int col) {
                final int neededRows = getRowsRequired(count, selected.column + 1);
                return (row <= neededRows) && col <= selected.column &&
                        row * (selected.column + 1) + col < count;
            }

        };
    }

    private static int getRowsRequired(final int count, final int columnSize) {
        final int r = (int) Math.ceil(count / columnSize);
        return r;
    }

    public GridBuilderPanel highlightWholeCellBlock() {
        selectionStrategy = fillRange;
        return this;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clamps the arguments to the grid and converts them to zero-based indices: (6, 3) on a 4-row
     * grid gives border_row 3 and border_column 2.
     */
    public void setBorderRowColumn(int row, int column) {
        border_row = Math.min(row, row_count) - 1;
        border_column = Math.min(column, column_count) - 1;
        selected = selectionStrategy.getInitial();
        refreshColors(null);
    }

    /**
     * Each count is one more than the selected square's zero-based position.
     */
    private int getRowCount() {
        return selected.row + 1;
    }

    private int getColumnCount() {
        return selected.column + 1;
    }

    private void refreshColors(final MouseEvent me) {
        for (int row = 0; row < row_count; row++)
            for (int col = 0; col < column_count; col++) {
                Square square = squares[column_count * row + col];
                if (selectionStrategy.setColor(me, row, col)) {
                    square.setHighlighted();
                } else {
                    square.clear();
                }
            }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // The outline is drawn only for an in-range corner and runs from near the panel's top-left
        // to the far edges of the corner square.
        if (border_row >= 0 && border_row < row_count && border_column >= 0 && border_column < column_count) {
            g.setColor(UIManager.getColor("Table.foreground"));
            Component right_bottom = squares[border_row * column_count + border_column];
            g.drawRect(1, 0,
                right_bottom.getX() + right_bottom.getWidth(),
                right_bottom.getY() + right_bottom.getHeight() + 1);
        }
    }

    public interface Listener {
        void cellSelected(int rowCount, int columnCount);
    }

    private interface SelectionStrategy {
        Square getInitial();

        boolean setColor(final MouseEvent me, final int row, final int col);
    }

    /**
     * getBackground and getBorder return fields set by clear and setHighlighted. Each refresh
     * therefore re-reads the UIManager table colors without calling setBackground.
     */
    private static class Square extends JPanel {
        private int row;
        private int column;

        private Color background;
        private Border border;

        private Square(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(20, 20);
        }

        @Override
        public Color getBackground() {
            return background;
        }

        @Override
        public Border getBorder() {
            return border;
        }

        private void clear() {
            border = BorderFactory.createLineBorder(UIManager.getColor("Table.foreground"));
            background = UIManager.getColor("Table.background");
        }

        private void setHighlighted() {
            border = BorderFactory.createLineBorder(UIManager.getColor("Table.background"));
            background = UIManager.getColor("Table.foreground");
        }

    }

    private class MyListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (listener != null) {
                listener.cellSelected(getRowCount(), getColumnCount());
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // Entering the panel itself keeps the previous selection but still refreshes, so
            // fill-range can relight the block.
            if (e.getSource() instanceof Square) {
                selected = (Square) e.getSource();
            }

            refreshColors(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            refreshColors(e);
        }

    }

}
