package com.fenvetro.tos.ui.user.tables.group;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.table.GroupableHeaderColumnGroup;
import com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers.HistoricalHeaderRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Header group that claims columns by their identifier string and can nest other groups. Its depth
 * and width are computed from this tree.
 */
public class ColumnGroup implements GroupableHeaderColumnGroup {

    private final Set<String> columnNames = new HashSet<>();
    private final List<GroupableHeaderColumnGroup> subgroups = new ArrayList<>();
    private final TableCellRenderer renderer;
    private final String text;

    public ColumnGroup(String text) {
        this.renderer = createRenderer();
        this.text = text;
    }

    public void add(TableColumn column) {
        // Columns are matched by identifier.toString(), so two columns whose identifiers print the
        // same count as one. A null identifier fails here.
        columnNames.add(column.getIdentifier().toString());
    }

    public void add(GroupableHeaderColumnGroup group) {
        subgroups.add(group);
    }

    @Override
    public List<GroupableHeaderColumnGroup> getPathTo(TableColumn column) {
        // The path runs from this group down to the group that directly lists the column. It is
        // null when the column is not anywhere below this group.
        if (columnNames.contains(column.getIdentifier().toString()))
            return Collections.singletonList((GroupableHeaderColumnGroup)this);
        for (GroupableHeaderColumnGroup group : subgroups) {
            List<GroupableHeaderColumnGroup> path = group.getPathTo(column);
            if (path != null) {
                // Prepends this group to the subgroup's path. For example, a subgroup path [B, C]
                // becomes [this, B, C].
                List<GroupableHeaderColumnGroup> result = new ArrayList<>(path.size() + 1);
                result.add(this);
                result.addAll(path);
                return result;
            }
        }
        return null;
    }

    public TableCellRenderer getHeaderRenderer() {
        return renderer;
    }

    public Object getHeaderValue() {
        return text;
    }

    @Override
    public int getPreferredHeight(JTable table) {
        // Row and column -1 because a group header belongs to no table cell.
        return renderer.getTableCellRendererComponent(table, getHeaderValue(), false, false, -1, -1)
            .getPreferredSize().height;
    }

    @Override
    public int getWidth(JTable table) {
        // Sums the subgroups' widths plus this group's own columns. A listed column that is absent
        // from the column model adds nothing.
        int width = 0;
        for (GroupableHeaderColumnGroup group : subgroups)
            width += group.getWidth(table);
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            if (columnNames.contains(column.getIdentifier().toString()))
                width += column.getWidth();
        }
        return width;
    }

    /**
     * Get depth from this column group to the bottom column header row.
     * <p>
     * I.e. count how many nested column groups are located within (including this group itself).
     * If this group is empty, i.e. does not have any columns or subgroups  it is considered as leaf(depth = 1),
     * otherwise it is considered as non-leaf group and depth is one more than the maximum depth
     * among subgroups depths.
     *
     * @return the depth of this column group
     */
    @Override
    public int getDepth() {
        if (subgroups.isEmpty() && columnNames.isEmpty()) {
            // Empty leaf group
            return 1;
        }
        // A group with columns spans its own row plus the column header row below it.
        if (subgroups.isEmpty()) {
            // Leaf group
            return 2;
        }
        // Task - find the maximum count of groups lying down one another between non-empty leaves
        int groupAndMaxDepthOfSubGroups = 1;
        for (GroupableHeaderColumnGroup group : subgroups)
            groupAndMaxDepthOfSubGroups = Math.max(groupAndMaxDepthOfSubGroups, group.getDepth());
        // This group is not a leaf, its depth is absolutely more than its subgroups.
        return groupAndMaxDepthOfSubGroups + 1;
    }

    private static TableCellRenderer createRenderer() {
        // Each group gets its own renderer instance. GroupableTableHeader refreshes it when the
        // look and feel changes.
        HistoricalHeaderRenderer renderer = UIName.set(new HistoricalHeaderRenderer(), "ColumnGroup.1");
        renderer.setBottomBorderThikness(HistoricalHeaderRenderer.BORDER_THIKNESS_GETTER);
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        return renderer;
    }
}
