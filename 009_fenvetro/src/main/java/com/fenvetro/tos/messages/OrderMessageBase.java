package com.fenvetro.tos.messages;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.enums.Routing;

import java.util.List;

/**
 * Base class for order messages
 */
public abstract class OrderMessageBase extends MessageBase {
    private static final long serialVersionUID = 8960140353009111919L;

    private final Routing routing;
    private final long orderCoordinate;

    /**
     * Creates order message for specified routing and orderId
     *
     * @param routing target systems routing
     * @param orderCoordinate order id
     */
    protected OrderMessageBase(Routing routing, long orderCoordinate) {
        this.routing = routing;
        this.orderCoordinate = orderCoordinate;
    }

    public static String getOrderTopic(long orderId) {
        // Order id 0 means no order and is rejected. For example, id 42 gives "orders.42".
        if (orderId == 0)
            throw new InvalidUsageException("undefined order");
        return "orders." + orderId;
    }

    public static String getRoutingTopic(Routing routing) {
        if (routing == null)
            throw new InvalidUsageException("undefined routing");
        // A space or dot in the routing name is rejected, so the name stays a single dot-free
        // segment after "routings.".
        if (routing.name().indexOf(' ') >= 0 || routing.name().indexOf('.') >= 0)
            throw new InvalidUsageException("illegal routing");
        return "routings." + routing.name();
    }

    /**
     * Returns the related routing or <code>null</code> if these messages are not linked with specific routing.
     */
    public Routing getRoutingCoordinate() {
        return routing;
    }

    /**
     * Adds topics to be broadcasted in server for order message.
     * @param topics list of topics
     */
    public void addMessageTopics(List<String> topics) {
        // Each coordinate is optional. A null routing or order id 0 adds no topic, so zero, one or
        // two topics may be added.
        if (getRoutingCoordinate() != null) {
            topics.add(getRoutingTopic(getRoutingCoordinate()));
        }
        if (getOrderCoordinate() != 0) {
            topics.add(getOrderTopic(getOrderCoordinate()));
        }
    }

    @Override
    public boolean isBroadcastMessage() {
        // Broadcast only when neither routing nor order is set and the base also treats the
        // message as broadcast.
        return getRoutingCoordinate() == null && getOrderCoordinate() == 0 && super.isBroadcastMessage();
    }

    public long getOrderCoordinate() {
        return orderCoordinate;
    }
}
