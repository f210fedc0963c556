package com.fenvetro.suit.parser;

/**
 * A connection string that does not follow the address syntax.
 */
public class AddressParseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AddressParseException(String message) {
        super(message);
    }
}
