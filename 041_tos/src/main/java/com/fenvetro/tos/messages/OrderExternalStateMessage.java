/*
 * Wraps an order's external state as an order message. The routing and the order id come from that
 * state.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.OrderExternalState;

public class OrderExternalStateMessage extends OrderMessageBase{

    private static final long serialVersionUID = -6059350917838143492L;
    private final OrderExternalState state;

    public OrderExternalStateMessage(OrderExternalState state) {
        // The state must be non-null, because its routing and order id are read before the field
        // is set.
        super(state.getRouting(), state.getOrderId());
        this.state = state;
    }

    public OrderExternalState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "OrderExternalStateMessage{" +
                "state=" + state +
                '}';
    }
}
