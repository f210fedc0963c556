/*
 * Application exception for a failed add or remove of a dictionary item, with constructors for no
 * details, a message, a cause, or both.
 */
package com.fenvetro.tos.api;

/**
 * Cannot add or remove item to dictionary
 */
public class DictionaryInvalidException extends ApplicationException {
    private static final long serialVersionUID = 9052840542510520840L;

    public DictionaryInvalidException() {
    }

    public DictionaryInvalidException(String message) {
        super(message);
    }

    public DictionaryInvalidException(Throwable t) {
        super(t);
    }

    public DictionaryInvalidException(String msg, Throwable t) {
        super(msg, t);
    }
}
