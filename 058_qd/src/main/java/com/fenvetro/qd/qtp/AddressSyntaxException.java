package com.fenvetro.qd.qtp;

/**
 * Thrown when a connection address cannot be read, such as one whose port is missing or not a
 * number.
 */
public class AddressSyntaxException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public AddressSyntaxException(String message) {
        super(message);
    }
}
