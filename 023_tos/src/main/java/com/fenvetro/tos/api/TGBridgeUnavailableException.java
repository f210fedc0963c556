/*
 * UnexpectedException reporting that the TG bridge is unavailable, created with or without a
 * message.
 */
package com.fenvetro.tos.api;

public class TGBridgeUnavailableException extends UnexpectedException {

    private static final long serialVersionUID = -8556749376771114313L;

    public TGBridgeUnavailableException() {
        super();
    }

    public TGBridgeUnavailableException(String message) {
        super(message);
    }
}
