package com.fenvetro.tos.rules;

/**
 * Thrown when a rule cannot be compiled or evaluated; the message is the one shown to the user.
 */
public class RuleExecutionException extends RuntimeException {

    public RuleExecutionException(String message) {
        super(message);
    }

    public RuleExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
