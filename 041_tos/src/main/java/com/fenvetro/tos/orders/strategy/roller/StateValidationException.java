/*
 * Checked exception that carries a description string, read back through getDescription.
 */
package com.fenvetro.tos.orders.strategy.roller;

public class StateValidationException extends Exception {
    private final String description;

    public String getDescription() {
        return description;
    }

    public StateValidationException(String description) {
        this.description = description;
    }
}
