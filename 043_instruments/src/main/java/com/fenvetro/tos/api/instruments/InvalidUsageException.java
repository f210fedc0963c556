/*
 * Unchecked exception for wrong use of this API. Its four constructors pass the message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.fenvetro.tos.api.instruments;

public class InvalidUsageException extends RuntimeException {

    private static final long serialVersionUID = -1846371761521579284L;

    public InvalidUsageException() {
    }

    public InvalidUsageException(String message) {
        super(message);
    }

    public InvalidUsageException(Throwable cause) {
        super(cause);
    }

    public InvalidUsageException(String message, Throwable cause) {
        super(message, cause);
    }

}
