/*
 * Builds the active trader configuration model in a fresh context and checks the preview text it
 * gives for a single order.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The preview text of the active trader ladder for a row range.
 */
class ATConfigurationModelTest {

    @Test
    void aSingleOrderPreviewWithoutSideFilterKeepsTheBaseText() {
        ContextDescriptor cd = new ContextDescriptor();
        ATConfigurationModel.initKey(cd, null);
        ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
        ATConfigurationModel.Prices prices = new ATConfigurationModel.Prices(100, 100, 100, 100, 100, 100);

        // The price predicate accepts everything, all six prices are 100, the side is BUY, the
        // fifth argument is null and the count is 1; under these inputs the base text must come
        // back unchanged.
        assertEquals("BUY +1 LMT", model.getPreviewMessage(price -> true, prices, "BUY +1 LMT", OrderSide.BUY, null, 1));
    }
}
