/*
 * Reports that an execution failed for an order and carries the error text. It is routed like
 * other order messages.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.enums.Routing;

public class ExecutionFailureMessage extends OrderMessageBase {
    private static final long serialVersionUID = -6351098345346457760L;

    protected final ExecutionData execution;
    protected final String error_message;

    public ExecutionFailureMessage(Routing routing, ExecutionData execution, String error_message) {
        // The order id is read from the execution, so a null execution throws here. The base class
        // then gets the routing and that order id.
        super(routing, execution.getOrderId());
        this.execution = execution;
        this.error_message = error_message;
    }

    public ExecutionData getExecution() {
        return execution;
    }

    public String getErrorMessage() {
        return error_message;
    }

    @Override
    public String toString() {
        return "ExecFailMSG(" + execution + ", " + error_message + ")";
    }
}
