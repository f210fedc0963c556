package com.fenvetro.tos.messages;

/**
 * {@code OrderStatusRequestMessage} is a request for a fresh snapshot of order data for a particular order.
 */
public class OrderStatusRequestMessage extends OrderMessageBase {
    private static final long serialVersionUID = -1016322756950464800L;

    private final OrderMessage orderMessage;

    public OrderStatusRequestMessage(OrderMessage orderMessage) {
        // Takes the wrapped message's routing and order id, so the request reaches the same
        // topics. orderMessage must be non-null.
        super(orderMessage.getRoutingCoordinate(), orderMessage.getOrderCoordinate());
        this.orderMessage = orderMessage;
    }

    public OrderMessage getOrderMessage() {
        return orderMessage;
    }

    @Override
    public String toString() {
        return "OrderStatusRequestMesage{" +
                "orderMessage=" + orderMessage +
                '}';
    }
}
