/*
 * Reads a named variable from the context and fails when the name has never been set.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.symbols.UserSymbol;

public class VariableExpression implements ScriptExpression {

    private final UserSymbol variableSymbol;

    public VariableExpression(UserSymbol variableSymbol) {
        this.variableSymbol = variableSymbol;
    }

    public VariableExpression(String name) {
        this(new UserSymbol(name));
    }

    @Override
    public Object computeValue(VariablesContext context) {
        // Testing containsVariable instead of comparing with null lets a variable assigned null
        // evaluate to null, while an unassigned one throws RuleExecutionException. The message
        // includes the whole context to help diagnosis.
        if (!context.containsVariable(variableSymbol.getName())) {
            throw new RuleExecutionException(
                  "Variable '" + variableSymbol + "' was used before assigned. context is " + context);
        }

        return context.getVariable(variableSymbol.getName());
    }

    public UserSymbol getVariableSymbol() {
        return variableSymbol;
    }

    @Override
    public String toString() {
        return variableSymbol.toString();
    }
}
