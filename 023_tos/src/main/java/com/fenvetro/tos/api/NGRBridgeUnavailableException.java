/*
 * UnexpectedException reporting that the NGR bridge is unavailable, created with or without a
 * message.
 */
package com.fenvetro.tos.api;

public class NGRBridgeUnavailableException extends UnexpectedException {

    private static final long serialVersionUID = -8516747376741114213L;

    public NGRBridgeUnavailableException() {
        super();
    }

    public NGRBridgeUnavailableException(String message) {
        super(message);
    }
}
