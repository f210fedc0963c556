package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;

/**
 * Map that contains positions subgroup key - to- acceptor names to column configurations maps for this subgroup.
 * This is used to join information from some property represented as String
 * before storing it to the property.
 */
public class SubgroupsKeysToColumnsMap extends SubgroupsToColumnsMap<PositionsSubgroupKey> {

    private static final long serialVersionUID = -8308796832640427113L;

    @Override
    protected PositionsSubgroupKey getKey(PositionsSubgroup subgroup) {
        return new PositionsSubgroupKey(subgroup);
    }
}
