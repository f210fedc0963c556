/*
 * ApplicationException for a stale account, with no-argument, message, cause and
 * message-plus-cause constructors that pass straight to the superclass.
 */
package com.fenvetro.tos.api;

/**
 * Exception thrown when an account is stale.
 */
public class AccountStaleException extends ApplicationException {

    private static final long serialVersionUID = 1090239397771026681L;

    public AccountStaleException() {
        super();
    }

    public AccountStaleException(String msg) {
        super(msg);
    }

    public AccountStaleException(Throwable t) {
        super(t);
    }

    public AccountStaleException(String msg, Throwable t) {
        super(msg, t);
    }
}
