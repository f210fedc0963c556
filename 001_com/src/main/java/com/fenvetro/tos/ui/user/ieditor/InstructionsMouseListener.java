/*
 * Opens the instructions editor popup when the details column of an order table is left-clicked.
 * entityClicked applies its checks in order: mouse button, column name, whether the order has
 * anything to show (skipped in edit mode), and, inside a detached order entry frame, whether the
 * node's instrument is valid. Only after these checks does it locate the row and column under the
 * pointer and pass them to InstructionsEditorPanel.popupOverTable.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityMouseAdapter;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Used for displaying the details of orders in different types of order entry forms.
 */
public class InstructionsMouseListener extends EntityMouseAdapter<OrderData> {

    private final ContextDescriptor cd;
    private final boolean isEditMode;

    /**
     * When isEditMode is true, the popup can open even for orders that have no instructions and
     * need no details icon.
     */
    public InstructionsMouseListener(ContextDescriptor cd, boolean isEditMode) {
        this.cd = cd;
        this.isEditMode = isEditMode;
    }

    public InstructionsMouseListener(ContextDescriptor cd) {
        this(cd, false);
    }

    @Override
    public void entityClicked(NodeTable<OrderData> table, OrderData order, int column, EntityColumn<OrderData> col, MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e))
            return;
        // Either of the two details columns qualifies; clicks in any other column are ignored.
        if (!col.getName().equals(OrderEntityColumn.DETAILS_COLUMN.getName()) &&
                !col.getName().equals(OrderEntityColumn.DETAILS2_COLUMN.getName())) {
            return;
        }
        // The detached-frame check applies only when the order is an OrderDataNode; other
        // OrderData instances pass it.
        if (!isEditMode && !order.hasInstructions() && !OrderEntityColumnUtil.needDetailsIcon(new OrderDataNode(order)))
            return;
        else if (DetachedOrderEntryLayout.isDetachedFrame(cd) &&
                order instanceof OrderDataNode && !((OrderDataNode) order).isValidInstrument())
            return;

        Point p = e.getPoint();
        // Row and column for the popup come from the click point, not from the column argument,
        // which only gates the call below.
        int row = table.rowAtPoint(p);
        int finalColumn = table.columnAtPoint(p);
        // The popup opens only when the passed column index is 0.
        if (column == 0) {
            InstructionsEditorPanel.popupOverTable(cd, table, row, finalColumn);
        }
    }
}
