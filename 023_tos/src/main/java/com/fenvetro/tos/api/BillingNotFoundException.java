/*
 * ApplicationException for a missing billing source, built only from a message.
 */
package com.fenvetro.tos.api;

/**
 * Billing Source not found.
 */
public class BillingNotFoundException extends ApplicationException {

    private static final long serialVersionUID = -9227426546678L;

    public BillingNotFoundException(String msg) {
        super(msg);
    }
}
