/*
 * Supplies the control menu items for a merged CompositePositionsSubgroup and plugs them into the
 * menu that SubgroupControlMenuFactory builds. Where the individual variant passes an account key,
 * the rename and move items here receive the list of composite subgroups instead. The remove item
 * gets only the context, cache and subgroup. Each getter creates a new item and tags it with a
 * component name through UIName.set. The position flags are fixed at construction, so a factory
 * built before the list is reordered keeps the old first and last state.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.factories;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.MoveDownMergedAlikeSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.MoveUpMergedAlikeSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.RemoveMergedAlikeSubgroupMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems.mergedalike.RenameMergedAlikeSubgroupMenuItem;

import java.util.List;

public class MergedAlikeSubgroupControlMenuFactory extends SubgroupControlMenuFactory {

    private final CompositePositionsSubgroup subgroup;
    /**
     * The list is stored by reference, not copied, and is handed to the rename, move up and move
     * down items only.
     */
    private final List<CompositePositionsSubgroup> allSubgroups;

    /**
     * isFirst reaches only the move up item and isLast only the move down item.
     */
    private final boolean isFirst;
    private final boolean isLast;

    public MergedAlikeSubgroupControlMenuFactory(ContextDescriptor cd, SubgroupUiCache cache,
                                                 CompositePositionsSubgroup subgroup,
                                                 List<CompositePositionsSubgroup> allSubgroups,
                                                 boolean isFirst, boolean isLast) {
        super(cd, cache);
        this.subgroup = subgroup;
        this.allSubgroups = allSubgroups;
        this.isFirst = isFirst;
        this.isLast = isLast;
    }

    /**
     * Controls whether rename and remove are offered; the composite is checked with the same
     * static PositionsSubgroup.isCustomSubgroup test used for individual subgroups.
     */
    protected boolean isCustomSubgroup() {
        return PositionsSubgroup.isCustomSubgroup(subgroup);
    }

    @Override
    protected AbstractSubgroupMenuItem getRenameItem() {
        return UIName.set(
                new RenameMergedAlikeSubgroupMenuItem(cd, cache, subgroup, allSubgroups),
                "MergedAlikeSubgroupControlMenuFactory.1");
    }

    @Override
    protected AbstractSubgroupMenuItem getRemoveItem() {
        return UIName.set(
                new RemoveMergedAlikeSubgroupMenuItem(cd, cache, subgroup),
                "MergedAlikeSubgroupControlMenuFactory.3");
    }

    @Override
    protected AbstractSubgroupMenuItem getMoveUpItem() {
        // The move items take the context but not the cache, unlike rename and remove.
        return UIName.set(new MoveUpMergedAlikeSubgroupMenuItem(cd, subgroup, allSubgroups, isFirst),
                "MergedAlikeSubgroupControlMenuFactory.2");
    }

    @Override
    protected AbstractSubgroupMenuItem getMoveDownItem() {
        return UIName.set(
                new MoveDownMergedAlikeSubgroupMenuItem(cd, subgroup, allSubgroups, isLast),
                "MergedAlikeSubgroupControlMenuFactory.4");
    }
}
