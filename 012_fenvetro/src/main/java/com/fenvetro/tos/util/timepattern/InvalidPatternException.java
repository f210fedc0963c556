package com.fenvetro.tos.util.timepattern;

/**
 * A time pattern could not be parsed. Unchecked, as patterns come from configuration that callers
 * cannot correct.
 */
public class InvalidPatternException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public InvalidPatternException(String message) {
        super(message);
    }
}
