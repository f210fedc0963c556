/*
 * Holds no fields beyond its serial version. The constructors forward message and cause unchanged
 * to ApplicationException, so a handler catching that supertype also catches this one.
 */
package com.fenvetro.tos.api;

/**
 * Exception when ticket id is unknown
 */
public class TicketNotFoundException extends ApplicationException {
    private static final long serialVersionUID = -967426720171095852L;

    public TicketNotFoundException() {
    }

    public TicketNotFoundException(String msg) {
        super(msg);
    }

    public TicketNotFoundException(Throwable t) {
        super(t);
    }

    public TicketNotFoundException(String msg, Throwable t) {
        super(msg, t);
    }
}
