/*
 * Supplies column overrides for a single, non-composite subgroup. Asked for its override, it finds
 * the override manager bound to its context and picks that manager's custom or system map,
 * depending on whether the wrapped acceptor is custom. It then looks up the columns by this
 * subgroup's key and the wrapped acceptor's name. With no manager, no map or no entry, the result
 * is null.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.acceptors;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.PositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.SubgroupPositionAcceptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.IndividualSubgroupColumnOverrideManager;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns.SubgroupsKeysToColumnsMap;

import org.jetbrains.annotations.NotNull;

public class IndividualSubgroupPositionAcceptor extends SubgroupPositionAcceptor {
    
    private final ContextDescriptor cd;
    private final PositionsSubgroupKey subgroupKey;
    
    public IndividualSubgroupPositionAcceptor(
        ContextDescriptor cd,
        @NotNull PositionsSubgroup subgroup,
        @NotNull PositionAcceptor delegate)
    {
        super(subgroup, delegate);
        this.cd = cd;
        // The key is built once here and reused by every override lookup and by equals and
        // hashCode.
        subgroupKey = new PositionsSubgroupKey(subgroup);
    }
    
    @Override
    protected String getColumnsOverride() {
        PositionAcceptor delegate = getDelegate();
        IndividualSubgroupColumnOverrideManager manager = IndividualSubgroupColumnOverrideManager.lookup(cd);
        if (manager == null) {
            return null;
        }
        // Custom acceptors read the custom map and all others read the system map. This matches
        // the manager's AcceptorType choice, so columns the manager stored for an acceptor are
        // read back from the same map.
        SubgroupsKeysToColumnsMap map = delegate.isCustom() ? manager.getCustomOverrides() :
            manager.getSystemOverrides();
        return getSubgroupOverride(map, subgroupKey, delegate);
    }
    
    private static String getSubgroupOverride(
        SubgroupsKeysToColumnsMap overridesMap,
        PositionsSubgroupKey subgroupKey,
        PositionAcceptor acceptor)
    {
        if (overridesMap == null) {
            return null;
        }
        // The map is keyed first by subgroup key, then by acceptor name, so acceptors sharing a
        // name share one override within a subgroup.
        return overridesMap.getColumns(subgroupKey, acceptor.getName());
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IndividualSubgroupPositionAcceptor)) {
            return false;
        }
        IndividualSubgroupPositionAcceptor that = (IndividualSubgroupPositionAcceptor) o;
        // Two acceptors are equal only if the subgroup key, the context name, the subgroup id and
        // the wrapped delegate all match.
        return subgroupKey.equals(that.subgroupKey) &&
            cd.getName().equals(that.cd.getName()) &&
            subgroup.getSubgroupId() == that.subgroup.getSubgroupId() &&
            delegate.equals(that.delegate);
    }
    
    @Override
    public int hashCode() {
        // The hash uses only the key and the context name, a subset of what equals compares, so
        // equal acceptors always hash alike. For example, a key hash of 5 and a name hash of 7
        // give 23 * 5 + 7 = 122.
        int result = subgroupKey.hashCode();
        result = 23 * result + cd.getName().hashCode();
        return result;
    }
    
}
