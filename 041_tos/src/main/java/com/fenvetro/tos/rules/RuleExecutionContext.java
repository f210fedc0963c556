package com.fenvetro.tos.rules;

/**
 * Context of the rule execution engine.
 */
public interface RuleExecutionContext extends VariablesContext {

    /**
     * Runs a statement for its effect; use evaluate when a result is needed.
     */
    void execute(String statement);

    Object evaluate(String expression);

    Iterable<String> getVariables();
}
