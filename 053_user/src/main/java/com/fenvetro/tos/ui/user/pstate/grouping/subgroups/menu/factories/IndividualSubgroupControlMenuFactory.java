/*
 * Supplies the four control menu items for a single subgroup tied to one account key, filling in
 * the hooks that SubgroupControlMenuFactory.createControlMenu calls. Each getter builds a new menu
 * item from the stored context, cache, subgroup and account key, then tags it with a component
 * name through UIName.set. The isFirst and isLast flags are final and set only at construction, so
 * the move items reflect the subgroup's position when this factory was built. They do not follow
 * any later reordering.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.factories;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.MoveDownSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.MoveUpSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.RemoveSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.individual.RenameSubgroupMenuItem;

public class IndividualSubgroupControlMenuFactory extends SubgroupControlMenuFactory {

    private final PositionsSubgroup subgroup;
    private final AccountKey        accountKey;

    /**
     * Given only to the move up item, and isLast only to the move down item; rename and remove
     * take neither flag.
     */
    private final boolean isFirst;
    private final boolean isLast;

    public IndividualSubgroupControlMenuFactory(ContextDescriptor cd, SubgroupUiCache cache,
                                                PositionsSubgroup subgroup, AccountKey accountKey,
                                                boolean isFirst, boolean isLast)
    {
        super(cd, cache);
        this.subgroup = subgroup;
        this.accountKey = accountKey;
        this.isFirst = isFirst;
        this.isLast = isLast;
    }

    /**
     * Decides whether the rename and remove group appears in the menu, by delegating to the static
     * PositionsSubgroup.isCustomSubgroup check.
     */
    protected boolean isCustomSubgroup() {
        return PositionsSubgroup.isCustomSubgroup(subgroup);
    }

    protected AbstractSubgroupMenuItem getRenameItem() {
        return UIName.set(
                new RenameSubgroupMenuItem(cd, cache, subgroup, accountKey),
                "IndividualSubgroupControlMenuFactory.4");
    }

    /**
     * Unlike rename, the remove item gets only the context, cache and subgroup, with no account
     * key.
     */
    protected AbstractSubgroupMenuItem getRemoveItem() {
        return UIName.set(
                new RemoveSubgroupMenuItem(cd, cache, subgroup),
                "IndividualSubgroupControlMenuFactory.2");
    }

    protected AbstractSubgroupMenuItem getMoveUpItem() {
        // The move items take the context but not the cache, unlike rename and remove.
        return UIName.set(new MoveUpSubgroupMenuItem(cd, subgroup, accountKey, isFirst),
                "IndividualSubgroupControlMenuFactory.3");
    }

    protected AbstractSubgroupMenuItem getMoveDownItem() {
        return UIName.set(
                new MoveDownSubgroupMenuItem(cd, subgroup, accountKey, isLast),
                "IndividualSubgroupControlMenuFactory.1");
    }
}
