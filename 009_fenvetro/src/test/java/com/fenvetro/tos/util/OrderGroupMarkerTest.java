/*
 * Runs each of the four markers ALONE, INDEPENDENT, OCO and OVERFLATTEN over a single NG order
 * that still carries trigger links, and checks that its trigger and external trigger order ids
 * both come back as 0.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OrderGroupMarkerTest {

    @Test
    void untriggeredMarkersClearTheExternalTriggerOfAnNgOrder() {
        for (OrderGroupMarker marker : List.of(OrderGroupMarker.ALONE, OrderGroupMarker.INDEPENDENT,
                OrderGroupMarker.OCO, OrderGroupMarker.OVERFLATTEN)) {
            // An NG order that a first-triggers group had linked to its trigger order.
            OrderData order = new OrderData(Spread.SINGLE, OrderType.LIMIT);
            order.setNgOms(true);
            order.setTriggerOrderId(-5);
            order.setExternalTriggerOrderId(-6);

            marker.markOrders(List.of(order), OrderGroupIdProvider.DEFAULT);

            // The marker's name is the failure message, telling which marker left a link in place.
            assertEquals(0, order.getTriggerOrderId(), marker.name());
            assertEquals(0, order.getExternalTriggerOrderId(), marker.name());
        }
    }
}
