/*
 * Turns a vertical mouse drag on a gadget into scrolling of its `GadgetStackPanel`. A left or
 * middle press starts a drag and shows the move cursor. Each drag event scrolls by the vertical
 * distance moved since the last one. Release restores the cursor saved at press time.
 */
package com.fenvetro.tos.ui.user.tface;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * Allows dragging for gadgets stored in GadgetStackPanel
 */
public class GadgetDragListener extends MouseAdapter implements MouseMotionListener {
    private static final Cursor DRAG_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

    private final GadgetStackPanel gadgetStackPanel;
    private Cursor normalCursor;
    /**
     * Screen y of the last processed mouse position.
     */
    private int draggedFrom;
    /**
     * Guards against nested presses and makes release and drag events that arrive without a press
     * do nothing.
     */
    private boolean dragging;

    public GadgetDragListener(GadgetStackPanel gadgetStackPanel) {
        this.gadgetStackPanel = gadgetStackPanel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Right-button presses are left for other handling, such as menus, and do not start a
        // drag.
        if(dragging || SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        // Saved before the move cursor is set, so that release can put back the original cursor.
        normalCursor = e.getComponent().getCursor();
        gadgetStackPanel.setCursorOnScrollable(DRAG_CURSOR);
        draggedFrom = getMouseCoordinate(e);
        dragging = true;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if(dragging) {
            gadgetStackPanel.setCursorOnScrollable(normalCursor);
            dragging = false;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if(dragging) {
            gadgetStackPanel.setCursorOnScrollable(DRAG_CURSOR);
            int draggedTo = getMouseCoordinate(e);
            // Moving the mouse up scrolls forward. For example, from y=500 to y=480 calls
            // `scroll(20)`, and then 480 becomes the new starting point.
            gadgetStackPanel.scroll(draggedFrom - draggedTo);
            draggedFrom = draggedTo;
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Used to calculate second mouse coordinate, first set for drag gadget - vertical
     */
    private static int getMouseCoordinate(MouseEvent e) {
        Point p = new Point(e.getPoint());
        // Screen coordinates keep the distance correct even if the component under the mouse
        // shifts as the panel scrolls.
        SwingUtilities.convertPointToScreen(p, e.getComponent());
        return p.y;
    }
}
