/*
 * Reuses the subgroup editor for composite subgroups by checking names against a list supplied by
 * the caller instead of the account's subgroups. The list is copied at construction, so later
 * changes to the caller's list do not affect the duplicate-name check.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PositionsCompositeSubgroupsEditorDialog extends PositionsSubgroupsEditorDialog {
    private static final long serialVersionUID = 3180881351251439604L;

    private final List<PositionsSubgroup> allSubgroups;

    public PositionsCompositeSubgroupsEditorDialog(ContextDescriptor cd, Component parent,
                                                   List<CompositePositionsSubgroup> allSubgroups)
    {
        // Built with an account key created from id -1; the new subgroup takes its account id and
        // oms from this key.
        super(cd, parent, AccountKey.createById(-1));
        this.allSubgroups = new ArrayList<>(allSubgroups);
    }

    @Override
    protected List<PositionsSubgroup> getExistingSubgroups() {
        return allSubgroups == null ? Collections.emptyList() : allSubgroups;
    }
}
