/*
 * Signals a broken account uniqueness constraint. Each constructor only forwards its message, its
 * cause or both to ApplicationException and adds no state of its own.
 */
package com.fenvetro.tos.api;

/**
 * Exception thrown when uniqueness constraint for account is violated.
 */
public class AccountUniquenessException extends ApplicationException {

    private static final long serialVersionUID = -1518838750510931483L;

    public AccountUniquenessException() {
        super();
    }

    public AccountUniquenessException(String msg) {
        super(msg);
    }

    public AccountUniquenessException(Throwable t) {
        super(t);
    }

    public AccountUniquenessException(String msg, Throwable t) {
        super(msg, t);
    }
}
