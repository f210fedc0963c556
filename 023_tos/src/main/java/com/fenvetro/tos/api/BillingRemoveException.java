/*
 * ApplicationException raised when removing billing fails, taking a message and optionally the
 * underlying cause.
 */
package com.fenvetro.tos.api;

/**
 * Billing Remove exception.
 */
public class BillingRemoveException extends ApplicationException {

    private static final long serialVersionUID = -444555566623L;

    public BillingRemoveException(String msg) {
        super(msg);
    }

    public BillingRemoveException(String msg, Throwable t) {
        super(msg, t);
    }
}
