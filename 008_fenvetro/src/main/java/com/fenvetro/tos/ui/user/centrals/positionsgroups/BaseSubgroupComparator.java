/*
 * Orders subgroups by a custom position that subclasses supply through resolvePosition, and uses
 * the subclass's default comparator when neither subgroup has one. Subgroups without a position
 * sort before those with one.
 */
package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;

import java.util.Comparator;

public abstract class BaseSubgroupComparator implements Comparator<PositionsSubgroup> {
    protected BaseSubgroupComparator() {}

    @Override
    public int compare(PositionsSubgroup o1, PositionsSubgroup o2) {
        int customPosition1 = resolvePosition(o1);
        int customPosition2 = resolvePosition(o2);
        // When both positions are set, the smaller one comes first; for example, 2 against 5 gives
        // a negative result.
        if (isPositionDefined(customPosition1) && isPositionDefined(customPosition2))
            return Integer.valueOf(customPosition1).compareTo(customPosition2);
        if (!isPositionDefined(customPosition1) && !isPositionDefined(customPosition2)) {
            return getDefaultComparator().compare(o1, o2);
        }

        // When only one position is set, a set o1 returns 1. For example, 3 against MIN_VALUE
        // places o1 after o2.
        return isPositionDefined(customPosition1) ? 1 : -1;
    }

    // Integer.MIN_VALUE marks a subgroup without a custom position
    private static boolean isPositionDefined(int position) {
        return position != Integer.MIN_VALUE;
    }

    protected abstract int resolvePosition(PositionsSubgroup subgroup);

    protected abstract Comparator<PositionsSubgroup> getDefaultComparator();
}
