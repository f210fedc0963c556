/*
 * Evaluates both operand expressions and passes their values to a BinaryOperation. The left
 * operand is fixed, but the operation and the right operand can be replaced through setters after
 * construction.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.elements.operations.BinaryOperation;

public class BinaryOperationExpression implements ScriptExpression {

    private BinaryOperation operation;
    private final ScriptExpression first;
    private ScriptExpression second;

    public BinaryOperationExpression(BinaryOperation operation, ScriptExpression first, ScriptExpression second) {
        this.operation = operation;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object computeValue(VariablesContext context) {
        // Both operands are always evaluated, left first, before the operation runs. Nothing
        // short-circuits at this level, and an error in the left operand surfaces first.
        Object firstVal = first.computeValue(context);
        Object secondVal = second.computeValue(context);
        return operation.compute(firstVal, secondVal);
    }

    public BinaryOperation getOperation() {
        return operation;
    }

    public ScriptExpression getFirst() {
        return first;
    }

    public ScriptExpression getSecond() {
        return second;
    }

    public void setOperation(BinaryOperation operation) {
        this.operation = operation;
    }

    public void setSecond(ScriptExpression second) {
        this.second = second;
    }

    @Override
    public String toString() {
        // Operands a and b with an operation printing as + give "a + b". No parentheses are added,
        // so nested nodes print flattened.
        return first.toString() + " " + operation.toString()
              + " " + second.toString();
    }
}
