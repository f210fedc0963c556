/*
 * Writes a virtual account model holding one limit order with one cancel condition to a byte
 * stream. It then reads the model back in the same context and counts the cancel conditions of its
 * first order.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A paper account written out and read back keeps the cancel conditions of its orders.
 */
class VirtualAccountModelTest {
    @Test
    void cancelConditionSurvivesReload() throws Exception {
        ContextDescriptor cd = new ContextDescriptor();
        VirtualAccountModel model = new VirtualAccountModel(cd, AccountKey.create(1, "PAPER"), "Paper");
        Instrument xyz = Instrument.createRootInstrument(InstrumentType.STOCK, 1, "XYZ", "XYZ Corp");
        OrderData order = new OrderData(Spread.STOCK, OrderType.LIMIT);
        order.setOrderId(7);
        List<OrderCondition> cancel = new ArrayList<>();
        // The single condition on XYZ is built from LAST, GREATER_OR_EQUAL and 120; only the count
        // of conditions is checked after reload.
        cancel.add(new OrderCondition(xyz, OrderConditionMethod.LAST, ConditionOperator.GREATER_OR_EQUAL, 120, null));
        order.setCancelConditions(cancel);
        model.addOrder(order);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        model.write(new DataOutputStream(bytes));
        // The written bytes are read back as they are, through a new stream, with the same context
        // passed in.
        VirtualAccountModel back = VirtualAccountModel.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), cd);

        // Expects the one condition back; the order is the only one added, so it is first in the
        // list.
        assertEquals(1, back.getAllOrders().get(0).getCancelConditions().size());
    }
}
