/*
 * Lets a header find the column groups that enclose a column and size the header band of each
 * group.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table;

import java.util.List;

import javax.swing.table.TableColumn;

public interface GroupableHeader {

    List<GroupableHeaderColumnGroup> getPathTo(TableColumn item);

    int getGroupHeaderHeight(GroupableHeaderColumnGroup group);
}
