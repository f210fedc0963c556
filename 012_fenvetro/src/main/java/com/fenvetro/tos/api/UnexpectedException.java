package com.fenvetro.tos.api;

/**
 * Exception which wraps some exception that the client side will not have an appropriate class to catch.
 */
public class UnexpectedException extends RuntimeException {
    private static final long serialVersionUID = -2235561999161012971L;

    public UnexpectedException() {
        super();
    }

    public UnexpectedException(String msg) {
        super(msg);
    }

    /**
     * The message comes from the cause's toString(), or is null when the cause is null.
     */
    public UnexpectedException(Throwable t) {
        super(t);
    }

    public UnexpectedException(String msg, Throwable t) {
        super(msg, t);
    }
}
