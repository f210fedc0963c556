/*
 * Tracks mouse hover and vertical dragging of order groups, leaving group lookup, validation and
 * commit to a DraggingPainterContext. Mouse events come in through processEvent. A drag starts on
 * the first MOUSE_DRAGGED over a group, updates a pixel delta on each move and commits on
 * MOUSE_RELEASED. tableExpanded adjusts the drag state when the table grows during a drag.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.toschart.core.groupingarea.BracketType;
import com.fenvetro.toschart.core.groupingarea.Group;
import com.fenvetro.toschart.core.groupingarea.GroupingPainter;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class DraggingPainter extends GroupingPainter {

    private DragState state = DragState.NONE;
    private Group mouseOverGroup;
    private Group draggedGroup;
    private int dragFromY;
    private int delta;
    private int shift;

    public DraggingPainter(DraggingPainterContext groupingPainterContext, BracketType bracketType,
        int tableToTextFieldSpace, int minSide, int outerSide) {
        super(groupingPainterContext, bracketType, tableToTextFieldSpace, minSide, outerSide);
    }

    public void processEvent(MouseEvent e) {
        // Release is handled before drag, and hover is updated last. Hover changes only while no
        // drag is in progress, so the highlight stays on the dragged group.
        if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            onDraggingEnd();
        }
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            onMouseDragged(e);
        }
        processMouseOver(e);
    }

    private void onMouseDragged(MouseEvent e) {
        if (!isOver()) {
            return;
        }
        if (state == DragState.NONE) {
            onDraggingBegin(e);
        } else {
            // The delta is measured from the drag start: a start at y 100 and a pointer at 130
            // give 30. If the context rejects the uncommitted placement, or y is outside its area,
            // the group falls back to the last accepted delta.
            int pixelDelta = e.getY() - dragFromY;
            draggedGroup.setDelta(pixelDelta);
            DraggingPainterContext context = getDraggingContext();
            if (context.replaceGroup(draggedGroup, false) &&
                context.hasY(e.getY()))
            {
                context.updateDraggingOrders(draggedGroup);
                delta = pixelDelta;
            } else {
                draggedGroup.setDelta(delta);
            }
        }
    }

    private void onDraggingBegin(MouseEvent e) {
        draggedGroup = getMouseOver(e.getPoint());
        if (draggedGroup != null) {
            state = DragState.DRAGGING;
            dragFromY = e.getY();
            delta = 0;
            shift = 0;
        }
    }

    private void onDraggingEnd() {
        getDraggingContext().replaceGroup(draggedGroup, true);
        state = DragState.NONE;
        draggedGroup = null;
    }

    private void processMouseOver(MouseEvent e) {
        if (state == DragState.NONE) {
            mouseOverGroup = getMouseOver(e.getPoint());
        }
    }

    protected DraggingPainterContext getDraggingContext() {
        return (DraggingPainterContext) getContext();
    }

    public Group getMouseOver(Point p) {
        for (Group group : getDraggingContext().getCachedGroups()) {
            if (isMouseOver(group, p)) {
                return group;
            }
        }
        return null;
    }

    public boolean isHighlighted(Group group) {
        return mouseOverGroup != null && mouseOverGroup.getGroupId() == group.getGroupId();
    }

    public boolean isOver() {
        return mouseOverGroup != null;
    }

    public Group getDraggedGroup() {
        return draggedGroup;
    }

    public boolean isDragging() {
        return draggedGroup != null;
    }

    /**
     * The start point moves down and the delta shrinks by the grown amount, so later deltas stay
     * consistent. For example, delta 30 and 10 pixels give delta 20 and shift 10.
     */
    public void tableExpanded(int pixels) {
        if (!isDragging()) {
            return;
        }
        dragFromY += pixels;
        delta -= pixels;
        draggedGroup.setDelta(delta);
        shift += pixels;
    }

    public int getShift() {
        return shift;
    }

    private enum DragState {
        NONE,
        DRAGGING;
    }
}
