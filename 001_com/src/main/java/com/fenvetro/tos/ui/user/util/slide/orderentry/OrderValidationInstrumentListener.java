/*
 * On every instrument event, re-validates each editor order that still has a leg whose instrument
 * id is 0, so those orders are checked again as instrument data arrives.
 */
package com.fenvetro.tos.ui.user.util.slide.orderentry;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

class OrderValidationInstrumentListener implements InstrumentListener {
    private final EditorEntityAgent entityAgent;

    OrderValidationInstrumentListener(EditorEntityAgent entityAgent) {
        this.entityAgent = entityAgent;
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        for (OrderDataNode order : entityAgent.getEntityList()) {
            if (isUndefinedInstrument(order)) {
                entityAgent.validateChanges(order);
            }
        }
    }

    /**
     * True if any leg has instrument id 0. For example, legs with ids 0 and 12 give true; an order
     * with no legs gives false.
     */
    private static boolean isUndefinedInstrument(OrderData order) {
        return order.getLegs().stream()
            .map(OrderLeg::getInstrument)
            .anyMatch(i -> i.getInstrumentId() == 0);
    }
}
