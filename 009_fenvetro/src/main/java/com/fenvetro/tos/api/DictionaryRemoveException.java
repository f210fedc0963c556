/*
 * Application exception for a dictionary item that cannot be removed, built with no details, a
 * message, a cause, or a message and cause.
 */
package com.fenvetro.tos.api;

/**
 * Cannot remove item from dictionary.
 */
public class DictionaryRemoveException extends ApplicationException {
    private static final long serialVersionUID = -967426720171095852L;

    public DictionaryRemoveException() {
    }

    public DictionaryRemoveException(String msg) {
        super(msg);
    }

    public DictionaryRemoveException(Throwable t) {
        super(t);
    }

    public DictionaryRemoveException(String msg, Throwable t) {
        super(msg, t);
    }
}
