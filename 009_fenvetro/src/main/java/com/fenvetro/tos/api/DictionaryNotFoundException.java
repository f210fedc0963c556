/*
 * Application exception for a dictionary item that cannot be found; constructors take nothing, a
 * message, a cause, or a message with its cause.
 */
package com.fenvetro.tos.api;

/**
 * Cannot find item in dictionary.
 */
public class DictionaryNotFoundException extends ApplicationException {
    private static final long serialVersionUID = -967426720171095852L;

    public DictionaryNotFoundException() {
    }

    public DictionaryNotFoundException(String msg) {
        super(msg);
    }

    public DictionaryNotFoundException(Throwable t) {
        super(t);
    }

    public DictionaryNotFoundException(String msg, Throwable t) {
        super(msg, t);
    }
}
