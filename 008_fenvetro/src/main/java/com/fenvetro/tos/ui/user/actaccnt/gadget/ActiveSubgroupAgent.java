/*
 * Notifies one ActiveSubgroupListener when the current positions subgroup property changes. It
 * also notifies when subgroups change for the account that owns the current custom subgroup. Both
 * paths end in fire, which does nothing until setListener has supplied a listener.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsSubroupsListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentSubgroupProperty;

import java.util.Collection;

public class ActiveSubgroupAgent implements PropertyListener, PositionsSubroupsListener {

    private final ContextDescriptor cd;

    private ActiveSubgroupListener listener;

    public ActiveSubgroupAgent(ContextDescriptor cd) {
        this.cd = cd;

        cd.addListener(CurrentSubgroupProperty.KEY, this);

        new PositionsGroupsAgent(cd).setListener(this);
    }

    public void setListener(ActiveSubgroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        fire();
    }

    @Override
    public void positionsSubgroupsChanged(Collection<Integer> accountIds) {
        PositionsSubgroup currentSubgroup = CurrentSubgroupProperty.KEY.getSubgroup(cd);

        // A subgroup list change matters only when the current subgroup is a custom one. Any other
        // current subgroup ends the call without notifying.
        if (!PositionsSubgroup.isCustomSubgroup(currentSubgroup)) {
            return;
        }

        // accountIds names the accounts whose subgroups changed. A change for another account
        // leaves the current subgroup untouched, so nothing is fired.
        if (!accountIds.contains(currentSubgroup.getAccountId())) {
            return;
        }

        fire();
    }

    private void fire() {
        if (listener != null) {
            listener.activeSubgroupChanged();
        }
    }
}
