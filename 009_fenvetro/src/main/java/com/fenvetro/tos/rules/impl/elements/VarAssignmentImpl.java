/*
 * Stores the value of the right-hand expression in the context under the left-hand variable's
 * name.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;

public class VarAssignmentImpl implements CommandElement {

    private final VariableExpression leftVariable;
    private final ScriptExpression rightExpression;

    public VarAssignmentImpl(VariableExpression leftVariable, ScriptExpression rightExpression) {
        this.leftVariable = leftVariable;
        this.rightExpression = rightExpression;
    }

    public VariableExpression getLeftVariable() {
        return leftVariable;
    }

    public ScriptExpression getRightExpression() {
        return rightExpression;
    }

    @Override
    public void execute(VariablesContext context) {
        // The left side is never evaluated; only its name is used. Assigning a name that does not
        // exist yet therefore does not hit VariableExpression's unassigned-variable check.
        String leftName = leftVariable.getVariableSymbol().getName();
        // The right side is evaluated before the write, so an expression reading the same variable
        // sees its old value, and if evaluation throws, the variable is left unchanged.
        Object rightVal = rightExpression.computeValue(context);
        context.setVariable(leftName, rightVal);
    }

    @Override
    public String toString() {
        return leftVariable + " := " + rightExpression;
    }
}
