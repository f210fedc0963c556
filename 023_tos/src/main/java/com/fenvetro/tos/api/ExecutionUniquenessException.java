package com.fenvetro.tos.api;

/**
 * Exception thrown when uniqueness constraint for execution is violated.
 */
public class ExecutionUniquenessException extends ApplicationException {

    private static final long serialVersionUID = -5186804946524944692L;

    /**
     * This is the only constructor, so every caller supplies both message and cause.
     */
    public ExecutionUniquenessException(String msg, Throwable t) {
        super(msg, t);
    }
}
