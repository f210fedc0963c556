package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;

import net.jcip.annotations.ThreadSafe;

/**
 * Evaluation of the expression has no side effects. So class is immutable and can be used by concurrent threads.
 */
@ThreadSafe
public class EvaluateExpressionCmd implements CommandElement {

    private final ScriptExpression expression;

    public EvaluateExpressionCmd(ScriptExpression expression) {
        this.expression = expression;
    }

    @Override
    public void execute(VariablesContext context) {
        expression.computeValue(context);
    }

    public ScriptExpression getExpression() {
        return expression;
    }

    @Override public String toString() { return expression.toString(); }

}
