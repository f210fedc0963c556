/*
 * A CustomPanel that implements Scrollable, so a scroll pane's viewport takes its sizing and
 * scroll steps from the panel. The preferred viewport size is the panel's own preferred size. The
 * unit and block steps are fixed per instance and ignore orientation and direction. Two flags
 * decide, per axis, whether the panel stretches to the viewport or may outgrow it and scroll.
 * Every constructor chains down to the five-argument one; the defaults are FlowLayout, vertical
 * scrolling only and 10-pixel steps.
 */
package com.fenvetro.tos.ui.controls.modernui.panel;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.Scrollable;

public class ScrollableCustomPanel extends CustomPanel implements Scrollable {

    private final boolean canHaveHorisontalScrollBar;
    private final boolean canHaveVerticalScrollBar;
    private final int unitIncrement;
    private final int blockIncrement;

    public ScrollableCustomPanel() {
        this(new FlowLayout());
    }

    public ScrollableCustomPanel(LayoutManager layoutManager) {
        // With false and true, the width follows the viewport while the height may exceed it, so
        // only a vertical scroll bar can appear.
        this(layoutManager, false, true);
    }

    public ScrollableCustomPanel(LayoutManager layoutManager, boolean canHaveHorisontalScrollBar, boolean canHaveVerticalScrollBar) {
        this(layoutManager, canHaveHorisontalScrollBar, canHaveVerticalScrollBar, 10, 10);
    }

    public ScrollableCustomPanel(LayoutManager layoutManager, boolean canHaveHorisontalScrollBar, boolean canHaveVerticalScrollBar,
                                 int unitIncrement, int blockIncrement) {
        super(layoutManager);
        this.canHaveHorisontalScrollBar = canHaveHorisontalScrollBar;
        this.canHaveVerticalScrollBar = canHaveVerticalScrollBar;
        this.unitIncrement = unitIncrement;
        this.blockIncrement = blockIncrement;
    }

    //Implement Scrollable*****
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Returns the same value for horizontal and vertical scrolling, in either direction.
        return unitIncrement;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return blockIncrement;
    }

    public boolean getScrollableTracksViewportWidth() {
        // When horizontal scrolling is disallowed, this returns true, so the viewport forces the
        // panel's width to its own and no horizontal bar appears.
        return !canHaveHorisontalScrollBar;
    }

    public boolean getScrollableTracksViewportHeight() {
        return !canHaveVerticalScrollBar;
    }

    /**
     * Wrapper to use component as Scrollable
     */
    public static class ScrollableCustomPanelWrapper extends ScrollableCustomPanel {

        public ScrollableCustomPanelWrapper(Component component, boolean canHaveHorisontalScrollBar, boolean canHaveVerticalScrollBar) {
            // Wraps any component in a BorderLayout center, so that component fills the panel and
            // gets its scroll behavior.
            super(new BorderLayout(), canHaveHorisontalScrollBar, canHaveVerticalScrollBar);
            add(component, BorderLayout.CENTER);
        }
    }
}
