/*
 * Application exception for a failed order update; the execution constructor appends both IDs, so
 * the message "fill failed" becomes "fill failed #O=7 #E=12".
 */
package com.fenvetro.tos.api;

import com.fenvetro.tos.data.ExecutionData;

/**
 * Error during order update.
 */
public class OrderUpdateException extends ApplicationException {
    private static final long serialVersionUID = -3775748666424201640L;

    public OrderUpdateException(String msg) {
        super(msg);
    }

    /**
     * The execution must not be null, since both IDs are read from it.
     */
    public OrderUpdateException(String msg, ExecutionData exec) {
        super(msg + " #O=" + exec.getOrderId() + " #E=" + exec.getExecutionId());
    }

    public OrderUpdateException(Throwable t) {
        super(t);
    }

    public OrderUpdateException(String msg, Throwable t) {
        super(msg, t);
    }
}
