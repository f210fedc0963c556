/*
 * Base for menu items that move a merged-alike subgroup by rewriting the saved custom ordering.
 * updateOrdering sorts the subgroup list by the currently saved ordering. It then asks the
 * subclass's updateSubgroupPosition for each index's new position and stores the resulting
 * name-to-position map as the SUBGROUPS_CUSTOM_ORDERING user property.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.CompositeSubgroupComparator;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.SubgroupsOrderingManager;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.AbstractSetSubgroupOrderMenuItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SetMergedAlikeSubgroupOrderMenuItem extends AbstractSetSubgroupOrderMenuItem {
    /**
     * This list is the caller's own, and collectSubgroupsUpdatedOrdering sorts it in place.
     */
    protected final List<CompositePositionsSubgroup> subgroups;

    protected SetMergedAlikeSubgroupOrderMenuItem(String title, ContextDescriptor cd,
        CompositePositionsSubgroup movedSubgroup, List<CompositePositionsSubgroup> subgroups)
    {
        super(title, cd, movedSubgroup);
        this.subgroups = subgroups;
    }

    @Override
    protected List<CompositePositionsSubgroup> getSubgroups() {
        return subgroups;
    }

    @Override
    protected void updateOrdering(int positionOfMovedGroup) {
        Map<String, Integer> updatedOrdering = collectSubgroupsUpdatedOrdering(positionOfMovedGroup);
        String configuration = SubgroupsOrderingManager.createConfiguration(updatedOrdering);
        // The stored configuration is built only from the subgroups in this list and replaces the
        // property's previous value.
        UserProperties.set(cd, UserProperty.SUBGROUPS_CUSTOM_ORDERING, configuration);
    }

    private Map<String, Integer> collectSubgroupsUpdatedOrdering(int movedPosition) {
        List<CompositePositionsSubgroup> subgroups = getSubgroups();
        Map<String, Integer> currentConfiguration = SubgroupsOrderingManager.parseOrderConfiguration(cd);
        // Sorting first makes index i match each group's current position, so the subclass mapping
        // hits the right neighbours. It also reorders the caller's list.
        Collections.sort(subgroups, new CompositeSubgroupComparator(currentConfiguration));

        // For example, with A, B, C sorted and movedPosition 1, a move down yields A=0, B=2, C=1.
        Map<String, Integer> namesToPositions = new HashMap<>();
        for (int i = 0; i < subgroups.size(); i++) {
            int updatedValue = updateSubgroupPosition(i, movedPosition);
            // Keyed by name, so two subgroups with the same name keep only the later index's
            // value.
            namesToPositions.put(subgroups.get(i).getName(), updatedValue);
        }
        return namesToPositions;
    }
}
