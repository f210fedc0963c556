/*
 * A scroll pane whose viewport reports a preferred height clamped between a minimum and a maximum.
 * The pane grows with its content up to the cap and then scrolls vertically. The limits can be
 * given in pixels or, for a table, as rows times the table's row height. Changing the maximum
 * later triggers a new layout.
 */
package com.fenvetro.tos.widgets;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JViewport;

public class RubberScrollPane extends WheeledScrollPane {
    private final int minHeight;
    private int maxHeight;

    /**
     * Also reports its minimum size as the clamped preferred size, so a layout cannot squeeze the
     * pane below it.
     */
    private class RubberViewport extends RubberPrefSizeViewport {
        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
    }

    public class RubberPrefSizeViewport extends JViewport {
        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // Width passes through unchanged. With limits 40 and 300, a content height of 500
            // gives 300 and a content height of 10 gives 40.
            return new Dimension(d.width, Math.min(Math.max(d.height, minHeight), maxHeight));
        }
    }

    public RubberScrollPane(Component view) {
        this(view, false);
    }

    public RubberScrollPane(Component view, boolean horizontalScrollbar) {
        // No minimum height and, in effect, no maximum.
        this(view, horizontalScrollbar, 0, Integer.MAX_VALUE);
    }

    public RubberScrollPane(Component view, boolean horizontalScrollbar, int minHeight, int maxHeight) {
        super(view, VERTICAL_SCROLLBAR_AS_NEEDED, horizontalScrollbar ?
                HORIZONTAL_SCROLLBAR_AS_NEEDED : HORIZONTAL_SCROLLBAR_NEVER);
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        setViewport(new RubberViewport());
        setViewportView(view);
    }

    public RubberScrollPane(JTable table, int minRows, int maxRows) {
        // Example: 3 to 10 rows at a row height of 16 give limits of 48 and 160 pixels.
        this(table, false, (int) ((double) minRows * table.getRowHeight()), (int) ((double) maxRows * table.getRowHeight()));
    }

    public void setMaxRows(int maxRows) {
        // The viewport's view must be a JTable; any other view makes this cast throw.
        setMaxHeight((int) ((double) maxRows * ((JTable) getViewport().getView()).getRowHeight()));
    }

    public void setMaxHeight(int height) {
        if (maxHeight == height)
            return;
        maxHeight = height;
        revalidate();
        repaint();
    }

    @Override
    public boolean isValidateRoot() {
        return false;
    }
}
