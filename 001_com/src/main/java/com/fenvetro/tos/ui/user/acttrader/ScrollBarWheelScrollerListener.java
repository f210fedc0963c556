/*
 * Turns mouse wheel motion over a component into moves of one scroll bar, stepping its value by
 * unit or block increments and clamping it to the bar's range. mouseWheelMoved hands the event to
 * static helpers that compute the step and apply it.
 */
package com.fenvetro.tos.ui.user.acttrader;

import java.awt.Adjustable;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

/**
 * A class intended for attaching mouse wheel listener to scrollbars, - maps mouse wheel events to scroll bar's movements (as if it was clicked with mouse)
 */
public class ScrollBarWheelScrollerListener implements MouseWheelListener {
    private final JScrollBar scrollBar;

    public ScrollBarWheelScrollerListener(JScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    private static void handleWheelScrolling(final Adjustable adj, final MouseWheelEvent e) {
        if ((e.getScrollAmount() != 0) && (adj != null)) {
            final int increment = getIncrementFromAdjustable(adj, e);
            scrollAdjustable(adj, increment);
        }
    }

    /**
     * Unit scrolling multiplies the platform's units, for example 3, by the bar's unit increment.
     * Block scrolling uses one block per wheel notch. Any other scroll type gives 0, which scrolls
     * nothing.
     */
    private static int getIncrementFromAdjustable(Adjustable adj, MouseWheelEvent e) {
        int increment = 0;
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            increment = e.getUnitsToScroll() * adj.getUnitIncrement();
        } else if (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
            increment = adj.getBlockIncrement() * e.getWheelRotation();
        }
        return increment;
    }

    private static void scrollAdjustable(Adjustable adj, int amount) {
        final int current = adj.getValue();
        // The highest value that keeps the visible extent inside the maximum; with maximum 100 and
        // extent 1 it is 99.
        final int upperLimit = adj.getMaximum() - adj.getVisibleAmount();
        if (amount > 0 && current < upperLimit) {
            if ((current + amount) < upperLimit) {
                adj.setValue(current + amount);
            } else {
                adj.setValue(upperLimit);
            }
        } else if (amount < 0 && current > adj.getMinimum()) {
            if ((current + amount) > adj.getMinimum()) {
                adj.setValue(current + amount);
            } else {
                adj.setValue(adj.getMinimum());
            }
        }

    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        handleWheelScrolling(scrollBar, e);
        // Marked consumed so that other listeners checking isConsumed can skip it.
        e.consume();
    }
}
