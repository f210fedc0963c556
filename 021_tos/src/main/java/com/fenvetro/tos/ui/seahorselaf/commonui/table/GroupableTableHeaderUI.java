/*
 * Paints a table header whose columns can sit under stacked group header cells, and sizes that
 * header to fit the tallest stack. paint visits columns in column-model order and walks each
 * column's group path from getPathTo, outermost first, moving down by getGroupHeaderHeight per
 * group. One set, shared by the whole pass, marks groups already painted. createHeaderSize sums
 * the same heights along the same paths, so the painted stacks fit the header it reports.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.GroupableHeader;
import com.fenvetro.tos.ui.seahorselaf.controls.table.GroupableHeaderColumnGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * UI of a {@link GroupableHeader}: above each column the header cells of the groups that hold it,
 * outermost first, each group painted once across all of its columns; the column's own header
 * cell takes the height that is left below them.
 */
public class GroupableTableHeaderUI extends SeahorseTableHeaderUI {

    public GroupableTableHeaderUI(SeahorseLookAndFeel lookAndFeel) {
        super(lookAndFeel);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        TableColumnModel columnModel = header.getColumnModel();
        // An empty column model paints nothing.
        if (columnModel.getColumnCount() <= 0) {
            return;
        }
        // paint requires a GroupableHeader here; createHeaderSize checks with instanceof instead.
        GroupableHeader groupableHeader = (GroupableHeader) header;
        JTable table = header.getTable();
        boolean leftToRight = header.getComponentOrientation().isLeftToRight();
        // A null clip means every group and cell is painted.
        Rectangle clip = g.getClipBounds();
        // Kept across all columns, so a group over columns 0 to 2 is painted at column 0 and
        // skipped at columns 1 and 2.
        Set<GroupableHeaderColumnGroup> paintedGroups = new HashSet<>();

        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            TableColumn tableColumn = columnModel.getColumn(column);
            Rectangle cellRect = header.getHeaderRect(column);
            // Example: a path of groups 20 and 18 high puts the outer group at y 0, the inner one
            // at y 20, and the column's cell at y 38.
            int groupY = 0;
            for (GroupableHeaderColumnGroup group : groupableHeader.getPathTo(tableColumn)) {
                int groupHeight = groupableHeader.getGroupHeaderHeight(group);
                // A group starts at the first of its columns met, the leftmost one in left-to-right
                // order and the rightmost one otherwise.
                if (paintedGroups.add(group)) {
                    int groupWidth = group.getWidth(table);
                    // Right to left, the group ends at this column's right edge: a cell at x 300,
                    // 100 wide, and a group 250 wide give x 150.
                    int x = leftToRight ? cellRect.x : cellRect.x + cellRect.width - groupWidth;
                    Rectangle groupRect = new Rectangle(x, groupY, groupWidth, groupHeight);
                    if (clip == null || groupRect.intersects(clip)) {
                        paintRenderer(g, group.getHeaderRenderer(), group.getHeaderValue(), -1, groupRect);
                    }
                }
                // This advances even for a group already painted, so the column's own cell still
                // starts below all of its groups.
                groupY += groupHeight;
            }
            cellRect.y = groupY;
            // getHeaderRect spans the full header height: 58 high with groupY 38 leaves a cell 20
            // high.
            cellRect.height -= groupY;
            if (clip == null || cellRect.intersects(clip)) {
                TableCellRenderer renderer = tableColumn.getHeaderRenderer();
                if (renderer == null) {
                    renderer = header.getDefaultRenderer();
                }
                paintRenderer(g, renderer, tableColumn.getHeaderValue(), column, cellRect);
            }
        }
        // Empties the renderer pane that paintRenderer filled during this pass.
        rendererPane.removeAll();
    }

    /**
     * Adds the height of the deepest stack of group headers to the height of one header row.
     */
    @Override
    protected Dimension createHeaderSize(long width) {
        Dimension size = super.createHeaderSize(width);
        if (header instanceof GroupableHeader) {
            GroupableHeader groupableHeader = (GroupableHeader) header;
            TableColumnModel columnModel = header.getColumnModel();
            int groupsHeight = 0;
            for (int column = 0; column < columnModel.getColumnCount(); column++) {
                int height = 0;
                List<GroupableHeaderColumnGroup> path = groupableHeader.getPathTo(columnModel.getColumn(column));
                for (GroupableHeaderColumnGroup group : path) {
                    height += groupableHeader.getGroupHeaderHeight(group);
                }
                // The deepest path decides: column paths summing to 38 and 20 add 38.
                groupsHeight = Math.max(groupsHeight, height);
            }
            size.height += groupsHeight;
        }
        return size;
    }

    private void paintRenderer(Graphics g, TableCellRenderer renderer, Object value, int column, Rectangle rect) {
        // The header cell is painted as not selected and not focused, at row -1; groups pass
        // column -1.
        Component component = renderer.getTableCellRendererComponent(header.getTable(), value, false, false, -1, column);
        rendererPane.paintComponent(g, component, header, rect.x, rect.y, rect.width, rect.height, true);
    }
}
