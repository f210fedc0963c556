/*
 * Table for this section's views: no vertical grid lines, no row or cell selection, and tooltips
 * placed 20 pixels below the pointer.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.span.SpanTable;

import java.awt.Point;
import java.awt.event.MouseEvent;

class BasicNumbersTable<E> extends SpanTable<E> {

    public BasicNumbersTable(ContextDescriptor cd, NodeTableModel<E> model) {
        super(cd, null, model);

        setShowVerticalLines(false);
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(false);
    }

    @Override
    public Point getToolTipLocation(MouseEvent me) {
        // Show the tooltip a bit below the cursor.
        return new Point(me.getX(), me.getY() + 20);
    }
}
