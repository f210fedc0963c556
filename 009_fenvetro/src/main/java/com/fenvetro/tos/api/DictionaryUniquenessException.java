/*
 * Application exception for a unique field of a dictionary item that cannot be set; constructors
 * take nothing, a message, a cause, or both.
 */
package com.fenvetro.tos.api;

/**
 * Cannot set unique field of item in dictionary.
 */
public class DictionaryUniquenessException extends ApplicationException {
    private static final long serialVersionUID = -967426720171095852L;

    public DictionaryUniquenessException() {
    }

    public DictionaryUniquenessException(String msg) {
        super(msg);
    }

    public DictionaryUniquenessException(Throwable t) {
        super(t);
    }

    public DictionaryUniquenessException(String msg, Throwable t) {
        super(msg, t);
    }
}
