package com.fenvetro.tos.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * Scroll pane that keeps a growing view scrolled to its bottom: if the viewport was at (or within a few pixels of)
 * the bottom edge before layout, it is moved to the new bottom edge after layout.
 */
public class StickyScrollPane extends WheeledScrollPane {

    public StickyScrollPane(Component view) {
        this(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public StickyScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
        setViewport(new StickyViewport());
        setViewportView(view);
    }

    private static class StickyViewport extends JViewport {

        /**
         * Tolerance in pixels for treating the viewport as still at the bottom.
         */
        private final int small_distance = 3;

        @Override
        public void doLayout() {

            Container parent = getParent();
            JScrollPane sp = null;
            if (parent instanceof JScrollPane)
                sp = (JScrollPane) parent;

            Rectangle r = getViewRect();
            // Must be measured before layout, since layout can change the view's height.
            boolean glued = sp == null ? false : r.y + r.height >= getMaxHeight() - small_distance;

            super.doLayout();

            if (glued)
                setViewPosition(new Point(0, getMaxHeight() - getHeight()));

        }

        private int getMaxHeight() {
            Component view = getView();
            return view != null ? view.getHeight() : 0;
        }
    }
}
