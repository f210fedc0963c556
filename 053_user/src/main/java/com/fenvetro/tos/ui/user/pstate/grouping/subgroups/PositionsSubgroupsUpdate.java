/*
 * Immutable result of the subgroup editor, pairing the subgroup before editing with the one built
 * from the dialog; UNDEFINED, with both null, stands for an edit that was not confirmed.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;

public class PositionsSubgroupsUpdate {

    public static final PositionsSubgroupsUpdate UNDEFINED = new PositionsSubgroupsUpdate(null, null);

    private final PositionsSubgroup oldSubgroup;
    private final PositionsSubgroup newSubgroup;

    public PositionsSubgroupsUpdate(PositionsSubgroup oldSubgroup, PositionsSubgroup newSubgroup) {
        this.oldSubgroup = oldSubgroup;
        this.newSubgroup = newSubgroup;
    }

    public PositionsSubgroup getNewSubgroup() {
        return newSubgroup;
    }
}
