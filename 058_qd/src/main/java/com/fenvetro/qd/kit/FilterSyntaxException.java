package com.fenvetro.qd.kit;

/**
 * Thrown when a filter specification cannot be parsed.
 */
public class FilterSyntaxException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public FilterSyntaxException(String message) {
        super(message);
    }
}
