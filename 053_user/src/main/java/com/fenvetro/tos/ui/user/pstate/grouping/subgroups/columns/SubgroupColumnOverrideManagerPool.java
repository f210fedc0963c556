/*
 * Chooses the override manager for a subgroup from a single shared instance. Composite subgroups
 * get the context's MergedAlikeColumnOverrideManager, and every other subgroup gets the
 * IndividualSubgroupColumnOverrideManager looked up in the same context.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class SubgroupColumnOverrideManagerPool {

    private static final SubgroupColumnOverrideManagerPool INSTANCE = new SubgroupColumnOverrideManagerPool();

    public static SubgroupColumnOverrideManagerPool getInstance() {
        return INSTANCE;
    }

    private SubgroupColumnOverrideManagerPool() {
    }

    public SubgroupColumnOverrideManager getOverrideManager(ContextDescriptor cd, PositionsSubgroup subgroup) {
        if (subgroup.isComposite()) {
            return MergedAlikeColumnOverrideManager.lookup(cd);
        }
        return IndividualSubgroupColumnOverrideManager.lookup(cd);
    }
}
