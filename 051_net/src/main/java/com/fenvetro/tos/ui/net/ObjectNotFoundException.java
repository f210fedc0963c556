package com.fenvetro.tos.ui.net;

/**
 * This exception is used for request for unknown object.
 */
public class ObjectNotFoundException extends Exception {
    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public ObjectNotFoundException(String msg) {
        super(msg);
    }
}
