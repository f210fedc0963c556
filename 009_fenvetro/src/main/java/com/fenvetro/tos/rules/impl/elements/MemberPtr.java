/*
 * Holds a user symbol as a member reference. Evaluating it returns the node itself instead of
 * looking the name up, so the symbol is reached only through getVariableSymbol.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.symbols.UserSymbol;

public class MemberPtr implements ScriptExpression {

    private final UserSymbol variableSymbol;

    public MemberPtr(UserSymbol variableSymbol) {
        this.variableSymbol = variableSymbol;
    }

    public UserSymbol getVariableSymbol() {
        return variableSymbol;
    }

    @Override
    public Object computeValue(VariablesContext context) {
        return this;
    }

    @Override
    public String toString() {
        return "MemberPtr[" + variableSymbol + "]";
    }
}
