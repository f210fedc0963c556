/*
 * Unchecked exception for serialized input whose version header has no registered serializer; the
 * message quotes that version.
 */
package com.fenvetro.tos.serialization;

public class IncompatibleInputException extends RuntimeException {

    private static final String MESSAGE_PATTERN = "Incompatible input. No serializer for version '%s'";

    public IncompatibleInputException(String version) {
        super(String.format(MESSAGE_PATTERN, version));
    }
}
