package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The order editor's agent subscribes the orders it holds.
 */
class EditorEntityAgentTest {

    /**
     * An order replaced by one on another symbol (as a symbol edited in the editor's table does)
     * is subscribed as the new order, not as the one it replaced.
     */
    @Test
    void aReplacedOrderIsSubscribedAsTheNewOne() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<OrderDataNode> subscribed = new ArrayList<>();
            EditorEntityAgent agent = new EditorEntityAgent(new ContextDescriptor()) {
                @Override
                public void validateChanges(OrderDataNode order) {
                }

                @Override
                protected boolean isOrderValidForSubscription(OrderDataNode order) {
                    subscribed.add(order);
                    return false;
                }
            };
            OrderDataNode abc = order("ABC");
            OrderDataNode xyz = order("XYZ");
            agent.addEntity(abc);

            subscribed.clear();
            agent.getEntityList().replaceEntity(abc, xyz);

            assertEquals(List.of(xyz), subscribed);
        });
    }

    private static OrderDataNode order(String symbol) {
        Instrument stock = Instrument.createRootInstrument(InstrumentType.STOCK, symbol.hashCode(), symbol, symbol);
        return new OrderDataNode(new OrderData(Spread.STOCK, OrderType.LIMIT, List.of(new OrderLeg(stock, 100))));
    }
}
