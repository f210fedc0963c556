/*
 * ApplicationException for a billing uniqueness violation, created with a message and optionally
 * the underlying cause.
 */
package com.fenvetro.tos.api;

/**
 * Billing Uniqueness exception.
 */
public class BillingUniquenessException extends ApplicationException {

    private static final long serialVersionUID = -444555566623L;

    public BillingUniquenessException(String msg, Throwable t) {
        super(msg, t);
    }

    public BillingUniquenessException(String msg) {
        super(msg);
    }
}
