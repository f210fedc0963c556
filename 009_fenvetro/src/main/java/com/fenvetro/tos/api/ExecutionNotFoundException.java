/*
 * Application exception for an execution that cannot be found, built with no details, a message, a
 * cause, or a message together with its cause.
 */
package com.fenvetro.tos.api;

/**
 * Execution not found.
 */
public class ExecutionNotFoundException extends ApplicationException {
    private static final long serialVersionUID = 2170384785205270077L;

    public ExecutionNotFoundException() {
    }

    public ExecutionNotFoundException(String msg) {
        super(msg);
    }

    public ExecutionNotFoundException(Throwable t) {
        super(t);
    }

    public ExecutionNotFoundException(String msg, Throwable t) {
        super(msg, t);
    }
}
