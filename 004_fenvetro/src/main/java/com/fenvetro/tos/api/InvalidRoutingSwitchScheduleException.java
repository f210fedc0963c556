/*
 * Exception that carries only a message; as a RuntimeException, methods that throw it need no
 * throws clause.
 */
package com.fenvetro.tos.api;

public class InvalidRoutingSwitchScheduleException extends RuntimeException {

    private static final long serialVersionUID = -4272598445021831754L;

    public InvalidRoutingSwitchScheduleException(String message) {
        super(message);
    }
}
