package com.fenvetro.util;

/**
 * Thrown when a text does not have the format it is parsed as.
 */
public class InvalidFormatException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public InvalidFormatException(String message) {
        super(message);
    }
}
