/*
 * Supplies column overrides for a composite subgroup. It mirrors the individual acceptor but reads
 * the merged-alike manager's maps, which are keyed by subgroup name rather than by subgroup key.
 * It finds the manager bound to the context, picks the custom or system map by the wrapped
 * acceptor's isCustom flag, and looks up columns by subgroup name and acceptor name, returning
 * null when anything is absent.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.acceptors;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.SubgroupPositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.CompositePositionsSubgroup;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.MergedAlikeColumnOverrideManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.SubgroupsNamesToColumnsMap;

import org.jetbrains.annotations.NotNull;

public class MergedAlikeSubgroupPositionAcceptor extends SubgroupPositionAcceptor {
    
    private final ContextDescriptor cd;
    
    public MergedAlikeSubgroupPositionAcceptor(
        ContextDescriptor cd,
        @NotNull CompositePositionsSubgroup subgroup,
        @NotNull PositionAcceptor delegate)
    {
        super(subgroup, delegate);
        this.cd = cd;
    }
    
    @Override
    protected String getColumnsOverride() {
        PositionAcceptor delegate = getDelegate();
        MergedAlikeColumnOverrideManager manager = MergedAlikeColumnOverrideManager.lookup(cd);
        if (manager == null) {
            return null;
        }
        // The map is chosen the same way as in the individual acceptor, so custom and system
        // acceptors never read each other's overrides.
        SubgroupsNamesToColumnsMap map = delegate.isCustom() ? manager.getCustomOverrides() :
            manager.getSystemOverrides();
        // Lookup goes by the subgroup's name, so any composite subgroup reporting the same name
        // gets the same override for a given acceptor.
        return getSubgroupOverride(map, subgroup.getName(), delegate);
    }
    
    private static String getSubgroupOverride(
        SubgroupsNamesToColumnsMap overridesMap,
        String subgroupName,
        PositionAcceptor acceptor)
    {
        if (overridesMap == null) {
            return null;
        }
        return overridesMap.getColumns(subgroupName, acceptor.getName());
    }
}
