package com.fenvetro.tos.api;

/**
 * Common NGOMS exception. All operations in TOS that affected to NGOMS must throw subclasses of that.
 */
public class NgOmsApplicationException extends ApplicationException {

    /**
     * Fixed serialVersionUID keeps serialized instances readable across RMI ends. Change it only
     * on both sides.
     */
    private static final long serialVersionUID = 7164715763916281830L;

    public NgOmsApplicationException(String message) {
        super(message);
    }

    public NgOmsApplicationException(Throwable cause) {
        super(cause);
    }

    public NgOmsApplicationException(String message, Throwable cause) {
        super(message, cause);
    }

}
