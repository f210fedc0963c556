package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * The menu item to move up an existing positions subgroup by one position:
 * positions subgroup will be moved up if it is not first in the list of subgroups
 * (this menu item will be disabled if that subgroup is the first).
 *
 * This menu item is part of a context menu which is associated with single custom positions subgroup.
 */
public class MoveUpSubgroupMenuItem extends SetSubgroupOrderMenuItem {

    public MoveUpSubgroupMenuItem(ContextDescriptor cd, PositionsSubgroup subgroup, AccountKey accountKey, boolean
        isFirst) {
        super(MOVE_UP, cd, subgroup, accountKey);
        this.isFirst = isFirst;
        init();
    }

    @Override
    protected int updateSubgroupPosition(int position, int movedPosition) {
        // Swaps the moved subgroup with the one above it. For example, with movedPosition 2, index
        // 1 becomes 2, index 2 becomes 1, and every other index stays the same.
        if (position == movedPosition - 1) {
            return position + 1;
        } else if (position == movedPosition) {
            return position - 1;
        }
        return position;
    }

    @Override
    protected boolean isChangeAllowed() {
        // Kept disabled for the first subgroup, because otherwise it would be given index -1.
        return !isFirst;
    }

    private static final String MOVE_UP = LocalizerHook.getString_u(
        "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.MoveUpSubgroupMenuItem.MoveUp",
        "Move up");

    private final boolean isFirst;

}
