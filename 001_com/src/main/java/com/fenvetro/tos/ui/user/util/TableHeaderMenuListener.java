/*
 * Opens a shared popup menu from clicks on a NodeTable header. A right click opens it for any
 * column. A left click opens it only over an ArrowColumn, and not when the event source is a
 * button. Before the menu shows, beforeShow runs; by default it refreshes the menu's look and
 * feel, and a subclass can use the column it receives.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class TableHeaderMenuListener extends MouseAdapter {
    protected JPopupMenu headerMenu;

    public TableHeaderMenuListener(JPopupMenu headerMenu) {
        this.headerMenu = headerMenu;
    }

    public void mouseClicked(MouseEvent me) {
        // Ignores clicks outside a NodeTable header and clicks between columns.
        if (!(me.getComponent() instanceof JTableHeader)) {
            return;
        }
        JTableHeader header = (JTableHeader) me.getComponent();
        if (!(header.getTable() instanceof NodeTable)) {
            return;
        }
        // JTableHeader.columnAtPoint returns -1 when no column is under the point.
        int column = header.columnAtPoint(me.getPoint());
        if (column == -1) {
            return;
        }
        NodeTable<?> table = (NodeTable) header.getTable();
        EntityColumn<?> entityColumn = table.getEntityColumn(column);
        if (SwingUtilities.isLeftMouseButton(me) &&
                !SwingUtilities.isRightMouseButton(me) &&
                !(me.getSource() instanceof AbstractButton)) {
            if (entityColumn instanceof ArrowColumn) {
                showPopupMenu(me, entityColumn, column);
            }
        } else if (SwingUtilities.isRightMouseButton(me)) {
            showPopupMenu(me, entityColumn, column);
        }
    }

    public JPopupMenu getHeaderMenuForUnitTest() {
        return headerMenu;
    }

    protected void beforeShow(EntityColumn<?> entityColumn, int column) {
        LAFUtil.updateComponentTreeUI(headerMenu);
    }

    private void showPopupMenu(MouseEvent me, EntityColumn<?> entityColumn, int column) {
        beforeShow(entityColumn, column);
        // The event source becomes the invoker, and the helper places the menu from the event
        // before it is shown and focused.
        headerMenu.setInvoker((Component) me.getSource());
        PopupHelperUtil.setLocation(me, headerMenu);
        headerMenu.setVisible(true);
        headerMenu.requestFocus();
    }
}
