/*
 * Tracks which entity the mouse pointer is over, using an id the subclass supplies. It asks the
 * table model to repaint the affected rows when that entity changes or the pointer leaves. The
 * listeners are attached in the constructor, so creating an instance is enough to start tracking.
 */
package com.fenvetro.nodetable;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public abstract class MouseOverRowListener<E> {

    /**
     * Marks that no entity is hovered. The value is negative, so mouseExited passing it as a row
     * takes the same path as a point outside all rows.
     */
    private static final int NO_ID = -123;
    private long currentEntityId = NO_ID;
    /**
     * Starts at 0, so leaving the table before any move repaints row 0.
     */
    private int lastRow;
    private final NodeTable<E> table;

    protected abstract long getEntityId(E entity);

    protected MouseOverRowListener(final NodeTable<E> table) {
        this.table = table;

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                processMouseEvent(NO_ID);
            }
        });

        table.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent me) {
                Point p = me.getPoint();
                int row = table.rowAtPoint(p);
                processMouseEvent(row);
            }
        });
    }

    private void onMouseOver(int row) {
        if (row < 0) {
            table.getModel().fireTableRowsUpdated(-1, -1);
        } else {
            table.getModel().fireTableRowsUpdated(row, row);
        }
        lastRow = row;
    }

    public long getCurrentEntityId() {
        return currentEntityId;
    }

    /**
     * While the pointer stays on rows whose entities report the same id, nothing fires. Moving
     * from row 2 (id 10) to row 5 (id 12) repaints row 2, records id 12, then repaints row 5.
     * Leaving the table or its rows clears the id and repaints the last hovered row.
     */
    private void processMouseEvent(int row) {
        if (row < 0) {
            if (currentEntityId != NO_ID) {
                currentEntityId = NO_ID;
            }
            onMouseOver(lastRow);
            return;
        }

        E entity = table.getModel().getEntity(row);
        if (getEntityId(entity) != currentEntityId) {

            if (currentEntityId != NO_ID) {
                onMouseOver(lastRow);
            }
            currentEntityId = getEntityId(entity);
            onMouseOver(row);
        }
    }
}
