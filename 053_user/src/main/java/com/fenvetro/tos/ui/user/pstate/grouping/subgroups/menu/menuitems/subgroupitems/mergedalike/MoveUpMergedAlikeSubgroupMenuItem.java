/*
 * Menu item that moves one merged-alike subgroup a single step earlier in the custom ordering. It
 * supplies the parent class with a per-index position mapping, and it reports the change as not
 * allowed when the constructor's flag marks the subgroup as first.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;

import java.util.List;

public class MoveUpMergedAlikeSubgroupMenuItem extends SetMergedAlikeSubgroupOrderMenuItem {
    private static final String MOVE_UP = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.MoveUpMergedAlikeSubgroupMenuItem.MoveUp",
            "Move up");

    private final boolean isFirst;

    public MoveUpMergedAlikeSubgroupMenuItem(ContextDescriptor cd, CompositePositionsSubgroup movedSubgroup,
        List<CompositePositionsSubgroup> subgroups, boolean isFirst)
    {
        super(MOVE_UP, cd, movedSubgroup, subgroups);
        this.isFirst = isFirst;
        // Runs after isFirst is assigned, so any call it makes to isChangeAllowed sees the real
        // flag and not the default false.
        init();
    }

    // Swaps the moved subgroup with the one right before it.
    @Override
    protected int updateSubgroupPosition(int position, int movedPosition) {
        // With movedPosition 2, index 1 maps to 2 and index 2 maps to 1, while every other index
        // is unchanged.
        if (position == movedPosition - 1)
            return position + 1;
        if (position == movedPosition)
            return position - 1;
        return position;
    }

    @Override
    protected boolean isChangeAllowed() {
        // For the first subgroup the mapping would give it -1 and no neighbour would move down.
        return !isFirst;
    }
}
