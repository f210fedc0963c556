/*
 * Menu item that moves one merged-alike subgroup a single step later in the custom ordering. It
 * supplies the parent class with a per-index position mapping, and it reports the change as not
 * allowed when the constructor's flag says the subgroup is already last.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;

import java.util.List;

public class MoveDownMergedAlikeSubgroupMenuItem extends SetMergedAlikeSubgroupOrderMenuItem {
    private static final String MOVE_DOWN = LocalizerHook.getString_u(
            "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.MoveDownMergedAlikeSubgroupMenuItem.MoveDown",
            "Move down");

    private final boolean isLast;
    
    public MoveDownMergedAlikeSubgroupMenuItem(ContextDescriptor cd, CompositePositionsSubgroup movedSubgroup,
        List<CompositePositionsSubgroup> subgroups, boolean isLast)
    {
        super(MOVE_DOWN, cd, movedSubgroup, subgroups);
        this.isLast = isLast;
        // Runs after isLast is assigned, so any call it makes to isChangeAllowed sees the real
        // flag rather than the default false.
        init();
    }

    // Swaps the moved subgroup with the one right after it.
    @Override
    protected int updateSubgroupPosition(int position, int movedPosition) {
        // With movedPosition 2, index 3 maps to 2 and index 2 maps to 3, while every other index
        // keeps its value.
        if (position == movedPosition + 1)
            return position - 1;
        if (position == movedPosition)
            return position + 1;
        return position;
    }

    @Override
    protected boolean isChangeAllowed() {
        // A last subgroup has no index movedPosition + 1, so the mapping would push it to list
        // size with nothing moving up.
        return !isLast;
    }
}
