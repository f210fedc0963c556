package com.fenvetro.tos.rules;

/**
 * Named values that rules and scripts read and assign.
 */
public interface VariablesContext {

    Object getVariable(String name);

    void setVariable(String name, Object value);

    /**
     * True once the name was set, even to null.
     */
    boolean containsVariable(String name);
}
