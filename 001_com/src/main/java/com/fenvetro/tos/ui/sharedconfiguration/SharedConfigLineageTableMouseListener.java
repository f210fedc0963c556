/*
 * Keeps the lineage table's line under the mouse up to date as the pointer moves, and clears it
 * when the pointer is off every row or enters or leaves the table.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SharedConfigLineageTableMouseListener extends MouseAdapter {

    private final SharedConfigLineageTable table;

    public SharedConfigLineageTableMouseListener(SharedConfigLineageTable table) {
        this.table = table;
    }
    
    @Override
    public void mouseMoved(MouseEvent event) {
        Point point = event.getPoint();
        int currentRow = table.rowAtPoint(point);
        // Off the rows rowAtPoint gives -1; both bounds are checked before the entity lookup.
        if (0 <= currentRow && 
                currentRow < table.getRowCount()) {
            SharedConfigLineageLine line = table.getEntity(currentRow);
            table.setLineUnderMouse(line);
        } else {
            table.clearLineUnderMouse();
        }
    }
    
    @Override
    public void mouseEntered(MouseEvent event) {
        // Entering and leaving both reset the state, so a stale row never stays marked.
        clearLineUnderMouse();
    }

    @Override
    public void mouseExited(MouseEvent event) {
        clearLineUnderMouse();
    }

    private void clearLineUnderMouse() {
        this.table.clearLineUnderMouse();
    }
}
