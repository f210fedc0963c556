/*
 * Pairs an evaluated target with a member name in a ReflectionCallElement and invokes nothing
 * itself; the second operand must already be a MemberPtr, because the inherited prepareSecondArg
 * leaves it unchanged.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.MemberPtr;

public class AccessMethodOperation extends BaseBinaryOperation {
    public static final BinaryOperation INSTANCE = new AccessMethodOperation();

    @Override
    public Object compute(Object first, Object second) {
        if (!(second instanceof MemberPtr)) throw
                new RuleExecutionException("Expected field name after " + DefaultOperatorsInfo.ACCESS_OPERATOR
                        + " but was: " + second);
        MemberPtr memberPtr = (MemberPtr) second;
        return new ReflectionCallElement(first, memberPtr.getVariableSymbol().getName());
    }

    @Override
    public String toString() {
        return " -> ";
    }
}
