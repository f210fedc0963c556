/*
 * Evaluates an inner expression that must yield an ArgumentsList and returns its plain
 * java.util.List of values. This turns a parsed argument group into an ordinary list value.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.VariablesContext;

public class ArgumentsToListFunctor implements ScriptExpression {

    private final ScriptExpression arguments;

    public ArgumentsToListFunctor(ScriptExpression arguments) {
        this.arguments = arguments;
    }

    @Override
    public Object computeValue(VariablesContext context) {
        Object argList = arguments.computeValue(context);
        // Any other result, including null, fails with RuleExecutionException, because instanceof
        // is false for null.
        if (!(argList instanceof ArgumentsList)) {
            throw new RuleExecutionException("Inner error: ArgumentsList was expected but was: " + argList);
        }

        return ((ArgumentsList) argList).getArguments();
    }

    public ScriptExpression getArguments() {
        return arguments;
    }
}
