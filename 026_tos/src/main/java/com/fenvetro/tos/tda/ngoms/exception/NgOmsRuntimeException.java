/*
 * Unchecked exception that wraps a message, a cause, or both, so failures propagate without being
 * declared in method signatures.
 */
package com.fenvetro.tos.tda.ngoms.exception;

public class NgOmsRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1744671331258300123L;

    public NgOmsRuntimeException(String message) {
        super(message);
    }

    public NgOmsRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public NgOmsRuntimeException(Throwable cause) {
        super(cause);
    }
}
