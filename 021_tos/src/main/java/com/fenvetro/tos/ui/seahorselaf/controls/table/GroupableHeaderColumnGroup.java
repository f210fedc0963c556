/*
 * A header group that nests columns and other groups. It finds the chain of groups leading down to
 * a column and supplies the renderer, value, size and nesting depth needed to draw itself.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public interface GroupableHeaderColumnGroup {

    void add(TableColumn column);

    void add(GroupableHeaderColumnGroup group);

    List<GroupableHeaderColumnGroup> getPathTo(TableColumn item);

    TableCellRenderer getHeaderRenderer();

    Object getHeaderValue();

    int getPreferredHeight(JTable table);

    int getWidth(JTable table);

    int getDepth();
}
