/*
 * Offers three fixed local grouping modes and keeps the model's selection in step with the current
 * grouping stored in user properties. Each time user properties fire, the current value is
 * re-read, and listeners are notified only when it differs.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.PositionGrouping;

public class PositionsLocalGrouping extends AbstractPositionsGrouping<PositionGrouping> {

    public PositionsLocalGrouping(ContextDescriptor cd) {
        super(cd);

        initModel();

        cd.addAndFireListener(UserProperties.KEY, this);

        model.setSelectedItem(PositionGrouping.getCurrent(cd));

        fireOnDataChanged();
        fireOnSelectedItemChanged();
    }

    private void initModel() {
        model.addElement(PositionGrouping.INSTRUMENT);
        model.addElement(PositionGrouping.TRADE_TIME);
        model.addElement(PositionGrouping.ORDER_ID);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        PositionGrouping current = PositionGrouping.getCurrent(cd);
        // Identity comparison: returns without events when the model already shows the current
        // grouping.
        if (model.getSelectedItem() == current) {
            return;
        }

        // The selection is set inside enter/leave, and a single selectedItemChanged event is fired
        // afterwards.
        updateController.enter();
        try {
            model.setSelectedItem(current);
        } finally {
            updateController.leave();
        }
        fireOnSelectedItemChanged();
    }
}
