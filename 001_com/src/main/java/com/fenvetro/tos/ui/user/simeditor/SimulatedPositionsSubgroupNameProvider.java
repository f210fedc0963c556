/*
 * Gives positions subgroups one-way display names. An undefined key reads "All groups". The
 * context's current subgroup gets a canonical name that includes the current account code, and any
 * other subgroup gets its simple name. The keySet argument is ignored, and both reverse lookups
 * throw UnsupportedOperationException.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.controls.nameprovider.NameProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;

import org.jetbrains.annotations.NotNull;

public class SimulatedPositionsSubgroupNameProvider implements
    NameProvider<PositionsSubgroup> {

    private static final String ALL_GROUPS = LocalizerHook.getString_u(
        "userbase.simeditor.SimulatedPositionsSubgroupNameProvider.AllGroups",
        "All groups");

    private final ContextDescriptor cd;

    public SimulatedPositionsSubgroupNameProvider(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    @NotNull
    public String getName(PositionsSubgroup key) {
        if (!PositionsSubgroup.isDefined(key)) {
            return ALL_GROUPS;
        }
        // Uses identity comparison, so only the exact instance returned as the current subgroup
        // gets the canonical, account-qualified name.
        if (key == PositionsGroupsAgent.getCurrentSubgroup(cd)) {
            return PositionsSubgroup.getCanonicalName(key,
                CurrentAccountProperty.KEY.getAccountCode(cd));
        }
        return PositionsSubgroup.getSimpleName(key);
    }

    @Override
    @NotNull
    public String getName(PositionsSubgroup key, String keySet) {
        return getName(key);
    }

    @Override
    public PositionsSubgroup getKey(String name) {
        // Name-to-key lookup is not supported, and callers that attempt it get an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public PositionsSubgroup getKey(String name, String keySet) {
        throw new UnsupportedOperationException();
    }
}
