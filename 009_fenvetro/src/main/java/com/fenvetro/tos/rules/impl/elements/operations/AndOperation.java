/*
 * Logical conjunction of two Boolean values.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.RuleExecutionException;

public class AndOperation extends BaseBinaryOperation {
    public static final BinaryOperation INSTANCE = new AndOperation();

    @Override
    public Object compute(Object first, Object second) {
        // Both operands arrive already computed, so nothing is short-circuited here; null or any
        // non-Boolean value, such as the number 1, raises RuleExecutionException.
        if (!(first instanceof Boolean) || !(second instanceof Boolean))
            throw new RuleExecutionException("Can't apply " + this + " to " + first + ", " + second);
        Boolean firstBool = (Boolean) first;
        Boolean secondBool = (Boolean) second;
        return firstBool && secondBool;
    }

    @Override
    public String toString() {
        return DefaultOperatorsInfo.AND_OPERATOR.getCode();
    }
}
