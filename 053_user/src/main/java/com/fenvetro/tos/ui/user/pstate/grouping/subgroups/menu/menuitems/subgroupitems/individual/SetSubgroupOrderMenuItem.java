/*
 * Reorders subgroups for one account by writing their CUSTOM_ORDER_POSITION properties. The list
 * comes from PositionsGroupsAgent for the context and account key. updateOrdering asks the
 * subclass's updateSubgroupPosition for each index's new position and keeps only the subgroups
 * whose stored position differs. All changes are then saved in one addAll call. Concrete
 * subclasses still supply updateSubgroupPosition and isChangeAllowed.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.props.PositionsSubgroupProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.pcontext.PositionsSubgroupProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.AbstractSetSubgroupOrderMenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu item which is enabled only if an existing custom positions subgroup, associated with given context menu,
 * can be changed its position in the list of the available positions subgroups, and if the change is allowed
 * (the behaviour is defined by method {@link SetSubgroupOrderMenuItem#isChangeAllowed()}),
 * the order of subgroups is updated.
 */
public abstract class SetSubgroupOrderMenuItem extends AbstractSetSubgroupOrderMenuItem {

    protected SetSubgroupOrderMenuItem(String title, ContextDescriptor cd, PositionsSubgroup movedSubgroup,
                                       AccountKey accountKey) {
        super(title, cd, movedSubgroup);
        this.accountKey = accountKey;
    }

    @Override
    protected List<PositionsSubgroup> getSubgroups() {
        // The list is requested again on every call, so the index search and the reordering each
        // work on a fresh list.
        return PositionsGroupsAgent.getPositionsSubgroups(cd, accountKey);
    }

    @Override
    protected void updateOrdering(int positionOfMovedGroup) {
        Map<PositionsSubgroupKey, Integer> updatedOrdering = collectSubgroupsUpdatedOrdering(positionOfMovedGroup);
        saveUpdatedOrdering(updatedOrdering);
    }

    /**
     * For example, with MoveDown, four subgroups and movedPosition 1, the indices 0, 1, 2 and 3
     * map to 0, 2, 1 and 3. If the stored positions equal the indices, only the entries at indices
     * 1 and 2 end up in the map.
     */
    private Map<PositionsSubgroupKey, Integer> collectSubgroupsUpdatedOrdering(int movedPosition) {
        List<PositionsSubgroup> subgroups = getSubgroups();
        Map<PositionsSubgroupKey, Integer> subgroupsOrdering = new HashMap<>();
        for (int i = 0; i < subgroups.size(); i++) {
            PositionsSubgroupKey key = new PositionsSubgroupKey(subgroups.get(i));
            int position = PositionsSubgroupProperties.get(cd, key, PositionsSubgroupProperty.CUSTOM_ORDER_POSITION);
            int updatedPosition = updateSubgroupPosition(i, movedPosition);
            // Subgroups whose stored position already matches the new one are left out, so no
            // redundant writes are made.
            if (position != updatedPosition) {
                subgroupsOrdering.put(key, updatedPosition);
            }
        }
        return subgroupsOrdering;
    }

    private void saveUpdatedOrdering(Map<PositionsSubgroupKey, Integer> updatedOrdering) {
        // An empty map means nothing moved, and the properties are not touched.
        if (!updatedOrdering.isEmpty()) {
            PositionsSubgroupProperties.KEY.addAll(cd, collectProperties(updatedOrdering));
        }
    }

    /**
     * Turns each new position into a property map keyed by subgroup, the form that addAll takes.
     */
    private static Map<PositionsSubgroupKey, Map<String, String>> collectProperties(Map<PositionsSubgroupKey, Integer>
        updatedOrdering) {
        Map<PositionsSubgroupKey, Map<String, String>> subgroupsToProperties = new HashMap<>();
        for (Map.Entry<PositionsSubgroupKey, Integer> entry : updatedOrdering.entrySet()) {
            storeValue(subgroupsToProperties, entry.getKey(), entry.getValue());
        }
        return subgroupsToProperties;
    }

    private static void storeValue(Map<PositionsSubgroupKey, Map<String, String>> subgroupsToProperties,
                                   PositionsSubgroupKey key, int value) {
        // Creates the property map for a key on first use and reuses it afterwards. Because the
        // source map has unique keys, each map gets exactly one entry here.
        Map<String, String> properties = subgroupsToProperties.get(key);
        if (properties == null) {
            properties = new HashMap<>();
            subgroupsToProperties.put(key, properties);
        }
        // CUSTOM_ORDER_POSITION converts the int to the String form the property map holds.
        PositionsSubgroupProperty.CUSTOM_ORDER_POSITION.setValue(properties, value);
    }

    /**
     * Selects whose subgroups getSubgroups returns.
     */
    private final AccountKey accountKey;

}
