/*
 * A panel list that owns the size model shared with its grouping panels. Before each layout it
 * tells that model the width left for content: the list width minus left and right insets, minus
 * an indent that grows with the table's nesting level.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseDropDownPanelDefaults;
import com.fenvetro.tos.widgets.PanelList;

public class GroupingPositionStatementPanelList extends PanelList {

    private final GroupingPositionStatementSizeModel sizeModel;
    private final TableLevelProvider tableLevelProvider;

    public GroupingPositionStatementPanelList(ContextDescriptor cd, TableLevelProvider tableLevelProvider) {
        this.tableLevelProvider = tableLevelProvider;
        sizeModel = new GroupingPositionStatementSizeModel(cd, this);
    }

    public GroupingPositionStatementSizeModel getSizeModel() {
        return sizeModel;
    }

    // table level starts from 0 for top level table
    private int calculateTableLevelShift() {
        // Without a provider the list counts as top level and is not shifted. At level 2 the shift
        // is twice the nested drop-down offset.
        int tableLevel = tableLevelProvider != null ? tableLevelProvider.getTableLevel() : 0;
        return tableLevel * SeahorseDropDownPanelDefaults.calcNestedDropDownPanelOffset(this);
    }

    @Override
    public void doLayout() {
        int tableLevelShift = calculateTableLevelShift();
        int width = getWidth() - getInsets().right - getInsets().left - tableLevelShift;
        // The width is stored before super.doLayout so that child panels laying out in the same
        // pass read the current value.
        sizeModel.setAvailableWidth(width);
        super.doLayout();
    }

    public interface TableLevelProvider {

        int getTableLevel();

    }

}
