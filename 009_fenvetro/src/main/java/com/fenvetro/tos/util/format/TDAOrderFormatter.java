/*
 * Formatter variant that reports the external ids for the order, reference, trigger and group.
 * Group type and the PAIR condition text come unchanged from OrderFormatterBase.
 */
package com.fenvetro.tos.util.format;

import com.fenvetro.tos.data.OrderData;

class TDAOrderFormatter extends OrderFormatterBase {

    protected TDAOrderFormatter(OrderData order) {
        super(order);
    }

    @Override
    public long getRefOrderId() {
        return order.getExternalRefOrderId();
    }

    @Override
    public long getOrderId() {
        return order.getExternalOrderId();
    }

    @Override
    public long getTriggerOrderId() {
        return order.getExternalTriggerOrderId();
    }

    @Override
    public long getOrderGroupId() {
        return order.getExternalGroupOrderId();
    }
}
