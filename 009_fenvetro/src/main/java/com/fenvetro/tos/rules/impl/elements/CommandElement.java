package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;

/**
 * Run for its effect on the context. Unlike ScriptExpression, it yields no value.
 */
public interface CommandElement extends ScriptElement {

    /**
     * Call of the execute has intended side effects
     *
     * @param context variables
     */
    void execute(VariablesContext context);
}
