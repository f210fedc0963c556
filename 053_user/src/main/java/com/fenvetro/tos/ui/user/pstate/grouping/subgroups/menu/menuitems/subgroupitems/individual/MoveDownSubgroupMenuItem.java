package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * The menu item to move down an existing positions subgroup by one position:
 * positions subgroup will be moved down if it is not last in the list of subgroups
 * (this menu item will be disabled if that subgroup is the last).
 *
 * This menu item is part of a context menu which is associated with single custom positions subgroup.
 */
public class MoveDownSubgroupMenuItem extends SetSubgroupOrderMenuItem {

    public MoveDownSubgroupMenuItem(ContextDescriptor cd, PositionsSubgroup subgroup, AccountKey accountKey, boolean
        isLast) {
        super(MOVE_DOWN, cd, subgroup, accountKey);
        this.isLast = isLast;
        init();
    }

    @Override
    protected int updateSubgroupPosition(int position, int movedPosition) {
        // Swaps the moved subgroup with the one below it. For example, with movedPosition 2, index
        // 3 becomes 2, index 2 becomes 3, and every other index stays the same.
        if (position == movedPosition + 1) {
            return position - 1;
        } else if (position == movedPosition) {
            return position + 1;
        }
        return position;
    }

    @Override
    protected boolean isChangeAllowed() {
        // Kept disabled for the last subgroup, because otherwise it would be given an index past
        // the end of the list.
        return !isLast;
    }

    private static final String MOVE_DOWN = LocalizerHook.getString_u(
        "usermonitor.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.MoveDownSubgroupMenuItem.MoveDown",
        "Move down");

    private final boolean isLast;

}
