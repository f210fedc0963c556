/*
 * Decides whether a PositionsSubgroup passes, returning true to accept it.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.filters;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;

public interface PositionsSubgroupFilter {
    
    public boolean accept(PositionsSubgroup subgroup);
}
