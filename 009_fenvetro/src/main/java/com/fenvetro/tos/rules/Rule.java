package com.fenvetro.tos.rules;

/**
 * Compiled boolean condition, evaluated against the variables of a context.
 */
public interface Rule {

    /**
     * @param context values of the variables the condition names
     * @return whether the condition holds
     */
    boolean evaluate(VariablesContext context);
}
