/*
 * Evaluates a compiled expression against a variables context as a boolean rule. Any failure is
 * rethrown with the expression's text appended, so the error names the rule that broke.
 */
package com.fenvetro.tos.rules.impl;

import com.fenvetro.tos.api.UnexpectedException;
import com.fenvetro.tos.rules.Rule;
import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.elements.EvaluateExpressionCmd;

public class RuleImpl implements Rule {

    private final EvaluateExpressionCmd expression;

    public RuleImpl(EvaluateExpressionCmd expression) {
        this.expression = expression;
    }

    @Override
    public boolean evaluate(VariablesContext context) {
        try {
            // The result is cast to Boolean. A non-Boolean result throws ClassCastException and a
            // null result throws NullPointerException on unboxing, and the generic catch below
            // turns both into UnexpectedException.
            Object result = expression.getExpression().computeValue(context);
            return (Boolean) result;
        } catch (RuleExecutionException e) {
            // RuleExecutionException is caught first and rethrown as the same type, so callers
            // still see a script error; only the message gains the expression text.
            throw new RuleExecutionException("Initial thrown message is: [[" + e.getMessage() +
                  "]] and more info is: [[expression is " + expression + "]]", e);
        } catch (Exception e) {
            throw new UnexpectedException("Initial thrown message is: [[" + e.getMessage() +
                  "]] and more info is: [[expression is " + expression + "]]", e);
        }
    }
}
