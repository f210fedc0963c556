/*
 * Application exception for an order that cannot be found; each constructor takes a message, a
 * cause, or both.
 */
package com.fenvetro.tos.api;

/**
 * Order not found.
 */
public class OrderNotFoundException extends ApplicationException {
    private static final long serialVersionUID = -967426720171095852L;

    public OrderNotFoundException(String msg) {
        super(msg);
    }

    public OrderNotFoundException(Throwable t) {
        super(t);
    }

    public OrderNotFoundException(String msg, Throwable t) {
        super(msg, t);
    }
}
