package com.fenvetro.rmi;

/**
 * A failed remote call: its {@link #getType() type} tells why, its cause what went wrong.
 */
public class RMIException extends Exception {
    private static final long serialVersionUID = 1L;

    private final RMIExceptionType type;

    /**
     * What went wrong, the same as the cause.
     */
    public final Throwable detail;

    public RMIException(RMIExceptionType type, Throwable cause) {
        super(cause == null ? type.name() : type + ": " + cause, cause);
        this.type = type;
        this.detail = cause;
    }

    public RMIExceptionType getType() {
        return type;
    }
}
