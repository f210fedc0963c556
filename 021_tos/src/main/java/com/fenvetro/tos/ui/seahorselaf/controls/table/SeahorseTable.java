/*
 * A JTable that hands cell geometry to SeahorseTableUI whenever that UI is installed. It takes
 * per-cell tooltips from the renderer component under the mouse and reports rows as not hoverable
 * while a row drag is underway. Cell rectangles from the UI drive both the tooltip text lookup and
 * where the tooltip appears, so a UI that changes cell geometry also moves the tooltips.
 * Re-installing the look and feel also refreshes the header when it is attached.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.TableUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SeahorseTable extends JTable {

    public SeahorseTable() {
        super();
    }

    public SeahorseTable(TableModel dm) {
        super(dm);
    }

    public SeahorseTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
    }

    public SeahorseTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    public SeahorseTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public SeahorseTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    /**
     * Routes geometry to SeahorseTableUI so every caller, tooltips included, sees that UI's
     * layout. Any other UI falls back to the standard column-width calculation.
     */
    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        TableUI ui = getUI();
        if (ui instanceof SeahorseTableUI) {
            return ((SeahorseTableUI) ui).getCellRect(row, column, includeSpacing);
        } else {
            return super.getCellRect(row, column, includeSpacing);
        }
    }

    /**
     * Asks the renderer of the hovered cell for its own tooltip. The renderer is a shared stamp,
     * so it must be sized and laid out to this cell before its child components can be hit-tested.
     */
    @Override
    public String getToolTipText(MouseEvent me) {
        Point point = me.getPoint();
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);
        if (row >= 0 && column >= 0) {
            TableCellRenderer renderer = getCellRenderer(row, column);
            Component component = prepareRenderer(renderer, row, column);
            if (component instanceof JComponent) {
                Rectangle rect = getCellRect(row, column, false);
                component.setBounds(rect);
                component.doLayout();
                // Re-expresses the event in the renderer's coordinates, with the cell origin as
                // (0,0). For example, a mouse at (130, 45) over a cell at (100, 32) becomes (30,
                // 13).
                Point p = new Point(me.getPoint());
                p.translate(-rect.x, -rect.y);
                MouseEvent event = new MouseEvent(component, me.getID(), me.getWhen(), me.getModifiers(),
                    p.x, p.y, me.getXOnScreen(), me.getYOnScreen(), me.getClickCount(), me.isPopupTrigger(), 0);
                String tip = ((JComponent) component).getToolTipText(event);
                // A null or empty renderer tip falls through to the tooltip set on the table
                // itself.
                if (tip != null && !tip.isEmpty()) {
                    return tip;
                }
            }
        }
        return getToolTipText();
    }

    /**
     * Places the tip at the left edge of the hovered cell, just below its bottom, instead of next
     * to the cursor.
     */
    @Override
    public Point getToolTipLocation(MouseEvent me) {
        Point point = me.getPoint();
        Rectangle cellRect = getCellRect(rowAtPoint(point), columnAtPoint(point), true);
        return new Point(cellRect.x, cellRect.y + cellRect.height);
    }

    /**
     * Hover highlighting is turned off for as long as a row drag lasts.
     */
    public boolean isRowsHoverable() {
        if (isDragAndDropRowInProgress()) {
            return false;
        }
        return true;
    }

    /**
     * True only when dragging is enabled, this table's transfer handler is the row-reordering
     * handler, and that handler has started an export that has not yet finished.
     */
    public boolean isDragAndDropRowInProgress() {
        return this.getDragEnabled() && this.getTransferHandler() instanceof TableRowTransferHandler &&
            ((TableRowTransferHandler)this.getTransferHandler()).isTransferInProgress();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // updateUI method is not called for table header, therefore need to update table header LAF here
        if (tableHeader != null && tableHeader.getParent() != null) { /* if there is no parent, updateUI will be called on attaching tableHeader to parent */
            LAFUtil.updateComponentTreeUI(tableHeader);
        }
    }
}
