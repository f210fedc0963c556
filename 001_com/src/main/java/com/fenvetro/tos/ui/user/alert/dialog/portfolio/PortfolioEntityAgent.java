/*
 * Editor entity agent for portfolio alerts that consults the model's data provider when it
 * computes a node's value.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeEditingModel;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;

public class PortfolioEntityAgent extends EditorEntityAgent {
    private final PortfolioAlertFieldDataProvider dataProvider;

    public PortfolioEntityAgent(ContextDescriptor cd, PortfolioAlertFieldDataProvider dataProvider) {
        super(cd);
        this.dataProvider = dataProvider;
    }

    @Override
    public double getValue(OrderDataNode order) {
        // In UNLOCKED price mode, with index 0, the node's invert flag is first synced to the
        // current selection and the base computation runs. Any other mode returns the node's
        // stored price unchanged.
        if (OrderDataNodeEditingModel.getPriceMode(order, 0) == OrderPriceMode.UNLOCKED) {
            order.setAlertUseInvertThreshold(dataProvider.isInvertValue());
            return super.getValue(order);
        } else {
            return order.getPrice();
        }
    }
}
