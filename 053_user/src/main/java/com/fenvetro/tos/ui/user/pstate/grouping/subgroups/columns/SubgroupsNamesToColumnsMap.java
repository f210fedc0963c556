package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;

/**
 * Map that contains positions subgroup name - to - acceptor names to column configurations maps for this subgroup.
 * This is used to join information from some property represented as String
 * before storing it to the property.
 */
public class SubgroupsNamesToColumnsMap extends SubgroupsToColumnsMap<String> {

    private static final long serialVersionUID = 3905906269351596232L;

    @Override
    protected String getKey(PositionsSubgroup subgroup) {
        return subgroup.getName();
    }
}
