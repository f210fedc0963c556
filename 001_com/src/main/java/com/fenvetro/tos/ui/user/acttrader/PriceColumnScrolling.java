/*
 * Lets the user scroll the table's viewport vertically by dragging with the mouse inside the price
 * column. A press on that column records the press point in screen coordinates and the current
 * viewport Y; each drag then sets the view position to that Y plus the upward distance moved. A
 * null `startPoint` means no drag is active. Screen coordinates are used because the table itself
 * moves as it scrolls, which would shift table-relative points.
 */
package com.fenvetro.tos.ui.user.acttrader;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class PriceColumnScrolling extends MouseAdapter {
    private final ScrollableViewportHelper viewportHelper;
    private final ActiveTraderTable table;
    /**
     * Screen-space anchor of the current drag; null while no price-column drag is active.
     */
    private Point startPoint;
    private int startViewPosition;

    public PriceColumnScrolling(ScrollableViewportHelper viewportHelper, ActiveTraderTable table) {
        this.viewportHelper = viewportHelper;
        this.table = table;
        // Registers itself for both press/release and drag events, so creating the object is
        // enough to enable the behavior.
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
    }

    public void mousePressed(MouseEvent e) {
        Point point = e.getPoint();
        int columnIndex = table.columnAtPoint(point);
        ActiveTraderColumn column = columnIndex == -1 ? null :
            (ActiveTraderColumn) table.getEntityColumn(columnIndex);
        // Presses outside any column (-1) or on a non-price column cancel any drag.
        if (column == null || column.getCode() != ActiveTraderColumn.Code.PRICE) {
            startPoint = null;
            return;
        }

        startPoint = point;
        SwingUtilities.convertPointToScreen(startPoint, table);

        startViewPosition = viewportHelper.getViewport().getViewPosition().y;
    }

    public void mouseReleased(MouseEvent e) {
        startPoint = null;
    }

    public void mouseDragged(MouseEvent e) {
        if (startPoint == null)
            return;
        Point p = e.getPoint();
        SwingUtilities.convertPointToScreen(p, table);
        // Dragging up gives a positive difference and moves the view down. Example: start view
        // 200, pressed at screen y 500, dragged to 460 gives 240.
        int diffY = startPoint.y - p.y;
        int newPosition = startViewPosition + diffY;
        viewportHelper.setViewPosition(newPosition);
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Moves the anchor down by the height of the added rows. Example: 3 rows of height 20 add 60
     * to the difference, so the view stays over the same content during the drag.
     */
    public void tableExpanded(int rowsAdded) {
        if (startPoint != null)
            startPoint.y += rowsAdded * table.getRowHeight();
    }
}
