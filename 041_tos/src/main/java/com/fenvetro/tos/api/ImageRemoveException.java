/*
 * Holds no state of its own. Each of the four constructors passes its message, cause or both
 * straight to the matching ApplicationException constructor.
 */
package com.fenvetro.tos.api;

/**
 * Exception when try to remove image
 */
public class ImageRemoveException extends ApplicationException {
    private static final long serialVersionUID = -3606833365871746110L;

    public ImageRemoveException() {
    }

    public ImageRemoveException(String msg) {
        super(msg);
    }

    public ImageRemoveException(Throwable t) {
        super(t);
    }

    public ImageRemoveException(String msg, Throwable t) {
        super(msg, t);
    }

}
