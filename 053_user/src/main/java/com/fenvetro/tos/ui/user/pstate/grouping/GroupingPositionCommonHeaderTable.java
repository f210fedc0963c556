/*
 * A header table for one position group whose columns report widths changed by the user to the
 * shared size model. Each column tells the table when its width really changes. The header tells
 * the table when a drag starts or ends on a different column, and it records that column's
 * starting width. Only changes to the column being dragged are reported, as differences in width.
 * The table's own doLayout copies widths from the column list while suppressing reports, so layout
 * does not feed back into the model.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.NodeTableHeader;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.pstate.PositionStatementTable;

import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Header table of a position group; column widths changed by the user are reported to the size model.
 */
class GroupingPositionCommonHeaderTable extends PositionStatementTable<PositionHeaderEntity> {

    private final PositionAcceptor acceptor;
    private final GroupingPositionStatementSizeModel sizeModel;
    private final EventController doLayout = new EventController();
    /**
     * The width of the dragged column at its last report. It is reset whenever the dragged column
     * changes.
     */
    private int resizingColumnPreviousWidth;

    public GroupingPositionCommonHeaderTable(ContextDescriptor cd, NodeTableModel<PositionHeaderEntity> model,
        PositionAcceptor acceptor, GroupingPositionStatementSizeModel sizeModel)
    {
        super(cd, ActionGroup.POSITION, model, true);
        this.acceptor = acceptor;
        this.sizeModel = sizeModel;
        getTableHeader().setReorderingAllowed(false); // cannot reorder columns
        setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN); // resizing a column adjusts the next one
    }

    @Override
    protected TableColumn createTableColumn(int modelIndex, int width) {
        // Only width changes that really alter the value are passed on. Setting the same width
        // again reports nothing.
        return new TableColumn(modelIndex, width) {
            @Override
            public void setWidth(int newWidth) {
                int oldWidth = getWidth();
                super.setWidth(newWidth);
                if (newWidth != oldWidth) {
                    columnWidthChanged(this, newWidth);
                }
            }
        };
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        // The start of a drag is caught here, so that the first reported difference is measured
        // from the width the column had when the drag began.
        return new NodeTableHeader(getColumnModel()) {
            @Override
            public void setResizingColumn(TableColumn newResizingColumn) {
                TableColumn oldResizingColumn = getResizingColumn();
                super.setResizingColumn(newResizingColumn);
                if (newResizingColumn != oldResizingColumn) {
                    resizingColumnChanged(newResizingColumn);
                }
            }
        };
    }

    private void columnWidthChanged(TableColumn column, int width) {
        // The field is null while the superclass constructor runs, because instance fields are
        // assigned after it. Reports are ignored while doLayout is copying widths.
        if (doLayout != null && doLayout.busy())
            return;
        JTableHeader header = getTableHeader();
        if (header == null)
            return;
        TableColumn resizingColumn = header.getResizingColumn();
        // With AUTO_RESIZE_NEXT_COLUMN the neighbouring column also changes width, but it is not
        // the resizing column, so it is not reported.
        if (column != resizingColumn) // only the column dragged by the user is reported
            return;
        // The column is looked up by identity in the column model; -1 means it is no longer there.
        int columnIndex = IntStream.iterate(0, i -> i + 1).limit(columnModel.getColumnCount())
            .filter(i -> columnModel.getColumn(i) == resizingColumn).findFirst().orElse(-1);
        if (columnIndex == -1)
            return;
        // For example, a drag starts at 80. Widths 95 and then 90 report +15 and then -5.
        sizeModel.columnResizedByUser(acceptor, columnIndex, width - resizingColumnPreviousWidth);
        resizingColumnPreviousWidth = width;
    }

    private void resizingColumnChanged(TableColumn resizingColumn) {
        // No dragged column means the starting width is 0.
        resizingColumnPreviousWidth = resizingColumn != null ? resizingColumn.getWidth() : 0;
    }

    @Override
    public void doLayout() {
        // This guard covers calls made during superclass construction, before the field is set.
        if (doLayout == null)
            return;
        // The widths always come from the column list. Wrapping them in enter and leave stops
        // these setWidth calls from being reported back as user resizes.
        doLayout.enter();
        ColumnList columnList = getColumnList();
        TableColumnModel columnModel = getTableHeader().getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            column.setWidth(columnList.getColumnWidth(i));
        }
        doLayout.leave();
    }
}
