/*
 * Provides the global grouping rules as a list model whose contents depend on on-demand mode: the
 * full DEFAULT set, or the shorter ON_DEMAND set without industry and account grouping.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

public class PositionsGlobalGrouping extends AbstractPositionsGrouping<AcceptorGroupingRule> {

    private static final AcceptorGroupingRule[] DEFAULT = {AcceptorGroupingRule.NONE, AcceptorGroupingRule.TYPE,
        AcceptorGroupingRule.CAPITALIZATION, AcceptorGroupingRule.INDUSTRY, AcceptorGroupingRule.ACCOUNT};
    private static final AcceptorGroupingRule[] ON_DEMAND = {AcceptorGroupingRule.NONE, AcceptorGroupingRule.TYPE,
        AcceptorGroupingRule.CAPITALIZATION};

    public PositionsGlobalGrouping(ContextDescriptor cd) {
        super(cd);

        cd.addAndFireListener(OnDemandModeProperty.KEY, this);

        // The size check keeps selection off an empty model, which is filled by propertyFired.
        if (model.getSize() > 0) {
            model.setSelectedItem(model.getElementAt(0));
        }

        fireOnDataChanged();
        fireOnSelectedItemChanged();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The model is rebuilt between enter and leave, with leave in finally so a failure cannot
        // leave the controller entered. Listeners then get one dataChanged event, and the
        // selection is not re-chosen here.
        updateController.enter();
        try {
            model.removeAllElements();
            AcceptorGroupingRule[] rules = OnDemandModeProperty.KEY.isOnDemand(cd) ? ON_DEMAND : DEFAULT;
            for (AcceptorGroupingRule rule : rules)
                model.addElement(rule);
        } finally {
            updateController.leave();
        }
        fireOnDataChanged();
    }
}
