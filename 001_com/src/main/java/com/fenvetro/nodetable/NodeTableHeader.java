/*
 * Serves as the column header for NodeTable. It refuses drags of columns that the table's
 * ColumnList marks as not movable and centres the default header renderer. Tooltips come from the
 * renderer component of the hovered column and appear below that header cell. isColumnSortable and
 * isHeaderHoverable cast the owning table to NodeTable, so they assume the header is attached to
 * one.
 */
package com.fenvetro.nodetable;

import com.fenvetro.nodetable.renderers.NodeTableHeaderRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableHeaderImpl;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Class that facilitates header tooltips and dragging columns.
 */
public class NodeTableHeader extends CustomTableHeaderImpl {

    /**
     * Constructor specifying base fields.
     *
     * @param model column model
     */
    public NodeTableHeader(TableColumnModel model) {
        super(model);
    }

    /**
     * Passing null to super cancels the drag. A column whose identifier is not in the column list
     * (index -1) stays draggable, as do all columns when the table is not a NodeTable.
     */
    public void setDraggedColumn(TableColumn column) {
        if (getTable() instanceof NodeTable) {
            ColumnList columnList = ((NodeTable<?>) getTable()).getColumnList();
            if (columnList != null && column != null) {
                int index = columnList.getColumnIndex(column.getIdentifier());
                if (index != -1 && !columnList.isMovable(index)) {
                    column = null;
                }
            }
        }
        super.setDraggedColumn(column);
    }

    /**
     * Creates customized default renderer for header columns
     *
     * @see javax.swing.table.JTableHeader#createDefaultRenderer()
     */
    protected TableCellRenderer createDefaultRenderer() {
        NodeTableHeaderRenderer renderer = UIName.set(new NodeTableHeaderRenderer(), "NodeTableHeader.1");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        return renderer;
    }

    /**
     * Default implementation for {@link NodeTableHeaderRenderer} supports tool tips. Use JComponent tooltip logic for
     * that.
     */
    public String getToolTipText(MouseEvent me) {
        Point point = me.getPoint();
        int column = columnAtPoint(point);

        if (column >= 0) {
            // The renderer is given the header cell's rectangle before its tooltip is read. A null
            // or empty tip falls back to the header's own tooltip text.
            Component component = prepareHeaderRenderer(column);
            if (component instanceof JComponent) {
                Rectangle rect = getHeaderRect(column);
                component.setBounds(rect);
                String tip = ((JComponent) component).getToolTipText();
                if ((tip != null) && !tip.isEmpty()) {
                    return tip;
                }
            }
        }
        return super.getToolTipText(me);
    }

    /**
     * Places the tool tip below the header cell under the mouse.
     */
    public Point getToolTipLocation(MouseEvent me) {
        Point point = me.getPoint();
        // The tip's top-left corner is set to the bottom-left corner of the header cell, so it
        // does not cover the column title.
        Rectangle cellRect = getHeaderRect(columnAtPoint(point));
        return new Point(cellRect.x, cellRect.y + cellRect.height);
    }

    public boolean isColumnSortable(int column) {
        NodeTable<?> table = (NodeTable<?>) this.table;
        // A column counts as sortable only when the table has a sorting model and the column's
        // getComparator(true) returns a comparator.
        return table.getSortingModel() != null && table.getEntityColumn(column).getComparator(true) != null;
    }

    /**
     * Prepares the header renderer component of the given column.
     */
    protected Component prepareHeaderRenderer(int column) {
        TableColumn tc = getColumnModel().getColumn(column);
        // A column without its own header renderer uses the header's default one. Row -1 with
        // false selection and focus asks for a plain header cell.
        TableCellRenderer renderer = tc.getHeaderRenderer();
        if (renderer == null) {
            renderer = getDefaultRenderer();
        }
        return renderer.getTableCellRendererComponent(getTable(),
            tc.getHeaderValue(), false, false, -1, column);
    }

    public boolean isHeaderHoverable(int column) {
        return (((NodeTable<?>) table).getEntityColumn(column).isHeaderHoverable() || isColumnSortable(column));
    }
}
