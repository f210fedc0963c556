/*
 * Orders positions subgroups by a position looked up from a name-to-position map, and supplies
 * name order as the default comparator to the base class.
 */
package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;

import java.util.Comparator;
import java.util.Map;

public class CompositeSubgroupComparator extends BaseSubgroupComparator {
    private final Map<String, Integer> namesToPositions;

    public CompositeSubgroupComparator(Map<String, Integer> namesToPositions) {
        this.namesToPositions = namesToPositions;
    }

    @Override
    protected int resolvePosition(PositionsSubgroup subgroup) {
        final Integer position = namesToPositions.get(subgroup.getName());

        // Names absent from the map get Integer.MIN_VALUE, the same value that is stored for reset
        // or unparsable positions.
        if (position == null) {
            return Integer.MIN_VALUE;
        }

        return position;
    }

    @Override
    protected Comparator<PositionsSubgroup> getDefaultComparator() {
        return PositionsSubgroup.NAME_COMPARATOR;
    }
}
