/*
 * An InvalidStructureException subtype for price increment errors that carries only a message.
 */
package com.fenvetro.tos.data;

public class InvalidPriceIncrementException extends InvalidStructureException {
    public InvalidPriceIncrementException(String message) {
        super(message);
    }
}
