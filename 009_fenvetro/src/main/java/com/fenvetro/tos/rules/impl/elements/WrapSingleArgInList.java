/*
 * Normalises an argument expression so that a single argument evaluates to an ArgumentsList. A
 * node built with a ListSeparatorOperation is kept as it is, and anything else is wrapped so its
 * one value becomes a one-element list.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.elements.operations.BinaryOperation;
import com.fenvetro.tos.rules.impl.elements.operations.ListSeparatorOperation;

public class WrapSingleArgInList implements ScriptExpression {

    private final ScriptExpression singleArgument;

    public static ScriptExpression createResolveExpression(ScriptExpression scriptExpression) {
        // For a plain expression x, the result evaluates to a list holding x's value. For a
        // BinaryOperationExpression whose operation is a ListSeparatorOperation, the same node is
        // returned unchanged.
        if (scriptExpression instanceof BinaryOperationExpression) {
            BinaryOperationExpression boexpr = (BinaryOperationExpression) scriptExpression;
            BinaryOperation operation = boexpr.getOperation();
            if (operation instanceof ListSeparatorOperation) {
                return scriptExpression;
            }
        }

        return new WrapSingleArgInList(scriptExpression);
    }

    public WrapSingleArgInList(ScriptExpression singleArgument) {
        this.singleArgument = singleArgument;
    }

    public ScriptExpression getArgument() {
        return singleArgument;
    }

    @Override
    public ArgumentsList computeValue(VariablesContext context) {
        // The value's static type is Object, so Java wraps it in a one-element varargs array even
        // when it is null or is itself an array. The list therefore always has exactly one
        // element.
        return new ArgumentsListImpl(singleArgument.computeValue(context));
    }

    @Override
    public String toString() {
        return "(" + singleArgument + ")";
    }
}
