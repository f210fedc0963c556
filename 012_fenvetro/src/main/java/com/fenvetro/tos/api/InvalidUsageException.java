/*
 * Unchecked exception for incorrect use of the application; each of its four constructors passes
 * its message and cause straight to RuntimeException.
 */
package com.fenvetro.tos.api;

/**
 * Exception which is thrown when application used incorrectly.
 */
public class InvalidUsageException extends RuntimeException {
    private static final long serialVersionUID = -1846371761521579284L;

    public InvalidUsageException() {
        super();
    }

    public InvalidUsageException(String msg) {
        super(msg);
    }

    public InvalidUsageException(Throwable t) {
        super(t);
    }

    public InvalidUsageException(String msg, Throwable t) {
        super(msg, t);
    }
}
