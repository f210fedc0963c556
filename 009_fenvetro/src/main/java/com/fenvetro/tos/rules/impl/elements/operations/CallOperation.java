/*
 * Applies a callable script element to an already built ArgumentsList, and rejects any other
 * operand types with RuleExecutionException.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.ArgumentsList;
import com.fenvetro.tos.rules.impl.elements.CallableScriptElement;

public class CallOperation extends BaseBinaryOperation {
    public static final BinaryOperation INSTANCE = new CallOperation();

    @Override
    public Object compute(Object callable, Object arguments) {
        if (!(callable instanceof CallableScriptElement))
            throw new RuleExecutionException(callable + " is not callable");
        if (!(arguments instanceof ArgumentsList))
            throw new RuleExecutionException("Expected arguments to be ArgumentsList but was: " + arguments);
        // The result is whatever the element's call returns, with no conversion added here.
        return ((CallableScriptElement) callable).call((ArgumentsList) arguments);
    }

    @Override
    public String toString() {
        return "";
    }
}
