/*
 * Carries an RFQ to the single routing given at construction and is never broadcast. Its one topic
 * is the routing topic built by OrderMessageBase.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.RFQ;
import com.fenvetro.tos.enums.Routing;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * RFQMessage related to Request For Quote, addressed to a single routing.
 */
public class RFQMessage extends MessageBase {
    private static final long serialVersionUID = -5321125452562627322L;

    @NotNull
    private final RFQ rfq;

    @NotNull
    private final Routing routing;

    public RFQMessage(@NotNull RFQ rfq, @NotNull Routing routing) {
        this.rfq = rfq;
        this.routing = routing;
    }

    @NotNull
    public RFQ getRFQ() {
        return rfq;
    }

    /**
     * Returns routing coordinate.
     */
    @NotNull
    public Routing getRoutingCoordinate() {
        return routing;
    }

    public void addMessageTopics(List<String> topics) {
        // getRoutingTopic throws InvalidUsageException when the routing is null or its name holds
        // a space or a dot; for example, a name X gives 'routings.X'.
        topics.add(OrderMessageBase.getRoutingTopic(getRoutingCoordinate()));
    }

    @Override
    public boolean isBroadcastMessage() {
        return false;
    }

    @Override
    public String toString() {
        return "RFQMSG(" + rfq + "," + routing + ")";
    }
}
