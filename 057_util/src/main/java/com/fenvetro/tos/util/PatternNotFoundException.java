package com.fenvetro.tos.util;

/**
 * Thrown when a locale has no date pattern of the kind asked for.
 */
public class PatternNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public PatternNotFoundException(String message) {
        super(message);
    }
}
