/*
 * Table whose cells can span several columns, as described by a SpanConfig. Both cell geometry and
 * point hit-testing map a column to the column of the visible cell covering it. A null config,
 * possible via setSpanConfig, restores plain table behaviour.
 */
package com.fenvetro.tos.ui.user.tables.span;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SpanConfig;
import com.fenvetro.tos.ui.seahorselaf.controls.table.SpannableTable;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.awt.Point;
import java.awt.Rectangle;

public class SpanTable<E> extends TosNodeTable<E> implements SpannableTable {
    private SpanConfig spanConfig = new SpanConfig();

    public SpanTable(ContextDescriptor context, ActionGroup baseActionGroup, NodeTableModel<E> tableModel) {
        super(context, baseActionGroup, tableModel);
    }

    public void setSpanConfig(SpanConfig spanConfig) {
        this.spanConfig = spanConfig;
    }

    public SpanConfig getSpanConfig() {
        return spanConfig;
    }

    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        if (spanConfig == null)
            return super.getCellRect(row, column, includeSpacing);
        // The rect starts at the visible cell's column and is widened by the following columns.
        // For example, a span width of 3 at column 2 adds the widths of columns 3 and 4.
        int calcColumn = spanConfig.getVisibleCellColumn(row, column);
        Rectangle rect = super.getCellRect(row, calcColumn, includeSpacing);
        int spanWidth = spanConfig.getSpanWidth(row, calcColumn);
        for (int n = 1; n < spanWidth; n++)
            rect.width += getColumnModel().getColumn(calcColumn + n).getWidth();
        return rect;
    }

    @Override
    public int columnAtPoint(Point point) {
        int column = super.columnAtPoint(point);
        // A negative result means the point is outside all columns and is returned unchanged.
        return column < 0 || spanConfig == null ? column : spanConfig.getVisibleCellColumn(rowAtPoint(point), column);
    }
}
