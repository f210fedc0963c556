/*
 * Pairs a JViewport with a separate vertical JScrollBar whose value, 0 to 99, maps to a fraction
 * of the view's scrollable height. Scroll bar changes go through the adjustment listener into
 * setPosition, which moves the viewport and calls the onPositionChange hook. When the view or
 * viewport has no height yet, the fraction is held and re-applied from the viewport's change
 * listener. setView must be called before any positioning, since the height reads use the view.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScrollableViewportHelper {

    protected static final int SCROLL_MAX_VALUE = 100;
    /**
     * viewport
     */
    protected final JViewport viewport = UIName.set(new JViewport(), "ScrollableViewportHelper.1");

    /**
     * Scroll bar
     */
    protected final JScrollBar scrollBar = UIName.set(new JScrollBar(SwingConstants.VERTICAL, 0, 1, 0, SCROLL_MAX_VALUE), "ScrollableViewportHelper.2");

    /**
     * Fraction waiting to be applied once both heights are positive; null when nothing is pending.
     */
    private Double lazySetViewPosition;
    private JComponent view;
    private final MouseWheelListener mouseWheelListener;

    public ScrollableViewportHelper() {
        this.mouseWheelListener = new ScrollBarWheelScrollerListener(scrollBar);

        scrollBar.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Value 99 maps to 1.0, because the extent of 1 keeps the value below the maximum
                // of 100.
                setPosition(1.0 * scrollBar.getValue() / (scrollBar.getMaximum() - 1));
            }
        });
        lazySetViewPosition = null;
    }

    public MouseWheelListener getMouseWheelListener() {
        return mouseWheelListener;
    }

    public void setViewPosition(int newPosition) {
        int tableHeight = view.getHeight();
        int viewportHeight = viewport.getHeight();
        int missingHeight = tableHeight - viewportHeight;
        // Clamps to 0..missingHeight, then sets the bar proportionally: with 400 px to scroll, 100
        // becomes 0.25 and value 24. The viewport is set after the bar so the exact pixel wins
        // over the offset the adjustment listener derives from the rounded value.
        newPosition = Math.min(newPosition, missingHeight);
        newPosition = Math.max(newPosition, 0);
        double position = 1.0 * newPosition / missingHeight;
        scrollBar.setValue((int) ((scrollBar.getMaximum() - 1) * position));
        viewport.setViewPosition(new java.awt.Point(0, newPosition));
    }

    public void setUnitIncrement(int increment) {
        scrollBar.setUnitIncrement(increment);
    }

    protected void setPosition(double position) {
        int tableHeight = view.getHeight();
        int viewportHeight = viewport.getHeight();
        if (tableHeight <= 0 || viewportHeight <= 0) {
            lazySetViewPosition = position;
        } else {
            lazySetViewPosition = null;
            int missingHeight = tableHeight - viewportHeight;
            // For example, view 600, viewport 200 and value 50: 400 * 50/99 gives offset 202.
            int scrollOffset = (int) (missingHeight * position);
            // Negative when the view is shorter than the viewport; this pins it to the top.
            scrollOffset = (scrollOffset < 0) ? 0 : scrollOffset;

            viewport.setViewPosition(new java.awt.Point(0, scrollOffset));
            onPositionChange(scrollOffset);
        }

    }

    protected void checkViewPosition() {
        if (lazySetViewPosition != null) {
            setPosition(lazySetViewPosition);
        }
    }

    protected void onPositionChange(int scrollOffset) {
    }

    public void setView(JComponent view) {
        this.view = view;
        viewport.setView(view);
        viewport.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                checkViewPosition();
            }
        });
        view.addMouseWheelListener(mouseWheelListener);
    }

    public void centerView() {
        // Re-applies directly when the value is already 50, because setting an unchanged value
        // fires no adjustment event.
        int middle = 50;
        if (scrollBar.getValue() != middle) {
            scrollBar.setValue(middle);
        } else {
            setPosition(1.0 * middle / (scrollBar.getMaximum() - 1));
        }
    }

    public JViewport getViewport() {
        return viewport;
    }

    public JScrollBar getScrollBar() {
        return scrollBar;
    }
}
