/*
 * Immutable pair of a rule state and a message describing a rule check.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.ExecutionScannerRule.State;

public class ValidationResult {
    private final State state;
    private final String message;

    public ValidationResult(State state, String message) {
        this.state = state;
        this.message = message;
    }

    public boolean isValid() {
        // Only State.VALID counts as valid; any other state, null included, is invalid whatever
        // the message says.
        return state == State.VALID;
    }

    public State getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ValidationResult{" +
            "state=" + state +
            ", message='" + message + '\'' +
            '}';
    }
}
