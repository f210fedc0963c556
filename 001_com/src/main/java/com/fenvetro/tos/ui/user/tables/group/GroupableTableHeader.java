/*
 * Header for grouped columns that keeps the top-level ColumnGroup trees and resolves which chain
 * of groups sits above a given column. Column reordering is always off, because moving columns
 * would break the grouping. Group renderers are refreshed together with the header on
 * look-and-feel changes.
 */
package com.fenvetro.tos.ui.user.tables.group;

import com.fenvetro.nodetable.NodeTableHeader;
import com.fenvetro.tos.ui.seahorselaf.controls.table.GroupableHeader;
import com.fenvetro.tos.ui.seahorselaf.controls.table.GroupableHeaderColumnGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Subclass of {@link NodeTableHeader} that supports column groups.
 */
public class GroupableTableHeader extends NodeTableHeader implements GroupableHeader {

    private final List<ColumnGroup> columnGroups = new LinkedList<>();

    public GroupableTableHeader(TableColumnModel model) {
        super(model);
        setReorderingAllowed(false);
    }

    /**
     * The argument is ignored, so reordering stays disabled even if a caller passes true.
     */
    @Override
    public void setReorderingAllowed(boolean b) {
        this.reorderingAllowed = false;
    }

    public void addColumnGroups(Collection<ColumnGroup> groups) {
        columnGroups.addAll(groups);
    }

    /**
     * Top-level groups are searched in the order they were added, and the first non-null path
     * wins, with the outermost group first. A column in no group yields an empty list, not null.
     */
    public List<GroupableHeaderColumnGroup> getPathTo(TableColumn column) {
        for (GroupableHeaderColumnGroup group : columnGroups) {
            List<GroupableHeaderColumnGroup> path = group.getPathTo(column);
            if (path != null)
                return path;
        }
        return Collections.emptyList();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The Swing header constructor calls updateUI before this class's fields are initialized,
        // so columnGroups can still be null here.
        if (columnGroups != null) {
            // The cast requires every group's header renderer to be a JComponent.
            for (ColumnGroup columnGroup : columnGroups) {
                ((JComponent)columnGroup.getHeaderRenderer()).updateUI();
            }
        }
    }

    public int getGroupHeaderHeight(GroupableHeaderColumnGroup group) {
        return group.getPreferredHeight(getTable());
    }

}
