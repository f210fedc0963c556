/*
 * Marks a multi balance adjustment by type alone; the column code tests this type to leave time,
 * quantity, average price and P/L Open empty.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.AbstractInstrumentPricing;

public class FakeUnderlyingAdjustmentEntity extends MultiBalanceAdjustmentEntity {

    public FakeUnderlyingAdjustmentEntity(OrderData orderData, AbstractInstrumentPricing pricing) {
        super(orderData, pricing);
    }
}
