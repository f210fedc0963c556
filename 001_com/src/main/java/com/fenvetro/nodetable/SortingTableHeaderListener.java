/*
 * Starts or cycles sorting on a node table when its header is left-clicked. A chain of early
 * returns drops clicks that have no target, then the table's sorting model receives the column,
 * the new mode and, for some columns, a formula.
 */
package com.fenvetro.nodetable;

import com.fenvetro.tos.ColumnCategory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * {@code SortingTableHeaderListener} is MouseListener to react on mouse click by table header and
 * set up column sorting of source {@link NodeTable}.
 */

public class SortingTableHeaderListener extends MouseAdapter {

    /**
     * The listener holds no state, so one instance can serve every header.
     */
    public static final SortingTableHeaderListener SHARED_INSTANCE = new SortingTableHeaderListener();

    /**
     * Invoked when a mouse button has been pressed and released on a
     * node table header.
     */

    @Override
    public void mouseClicked(MouseEvent me) {
        // Also ignores a click made while the right button is held.
        if (!SwingUtilities.isLeftMouseButton(me) || SwingUtilities.isRightMouseButton(me))
            return;

        if (me.getSource() instanceof AbstractButton)
            return;

        if (!(me.getComponent() instanceof JTableHeader))
            return;
        JTableHeader header = (JTableHeader) me.getComponent();

        if (!(header.getTable() instanceof NodeTable))
            return;
        NodeTable<?> table = (NodeTable) header.getTable();

        if (!table.isEnabled())
            return;
        SortingModel<?> model = table.getSortingModel();
        if (model == null)
            return;

        int column = header.columnAtPoint(me.getPoint());
        if (column == -1)
            return;
        EntityColumn entityColumn = table.getEntityColumn(column);

        // Modes cycle DESC, OFF, ASC, DESC; for example, ASC has direction 1, and (1 + 2) % 3
        // gives index 0, which is DESC.
        SortingMode newOrder = model.getSorting().getNext();

        String formulaAndAP = null;
        if (entityColumn.getColumnCategory() == ColumnCategory.THINKSCRIPT_PREDEFINED) {
            // Only predefined thinkscript columns pass a formula, taken from the configured name
            // without its prefix; others pass null.
            formulaAndAP = ConfiguredEntityColumn.removePrefix(
                table.getColumnList().getConfiguredColumns().get(column).getConfiguredName());
        }

        // Clicking a column other than the current sorting column always starts at ascending.
        model.setSorting(entityColumn,
            entityColumn == model.getSortingColumn() ? newOrder : SortingMode.ASC, formulaAndAP);
    }

}
