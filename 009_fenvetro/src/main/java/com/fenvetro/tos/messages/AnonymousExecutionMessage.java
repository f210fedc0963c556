package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;

/**
 * {@code AnonymousExecutionMessage} represents an execution against some order in a particular account without appropriate
 * permissions allowing to see the execution data. It carries the {@link OrderType} of the executed order along with
 * the execution data.
 */
public class AnonymousExecutionMessage extends OrderMessageBase {
    private static final long serialVersionUID = -2751279949339074417L;

    private final ExecutionData execution;
    private final OrderType orderType;

    /**
     * Routing may be null, which leaves the message without a routing topic. The order coordinate
     * always comes from the execution, so execution must be non-null.
     */
    public AnonymousExecutionMessage(ExecutionData execution, Routing routing, OrderType orderType) {
        super(routing, execution.getOrderId());
        this.execution = execution;
        this.orderType = orderType;
    }

    public ExecutionData getExecution() {
        return execution;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * Shows only the execution's description, not the order type or routing.
     */
    @Override
    public String toString() {
        return execution.getGUIDescription();
    }
}
