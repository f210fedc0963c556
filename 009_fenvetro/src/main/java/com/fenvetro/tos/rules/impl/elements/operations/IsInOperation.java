/*
 * Membership test for the in operator: the second operand must be a Collection, or
 * RuleExecutionException is thrown.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.RuleExecutionException;

import java.util.Collection;

public class IsInOperation extends BaseBinaryOperation {
    public static final BinaryOperation INSTANCE = new IsInOperation();

    @Override
    public Object compute(Object first, Object second) {
        if (!(second instanceof Collection))
            throw new RuleExecutionException("Can't apply " + DefaultOperatorsInfo.IS_IN_OPERATOR + " to " + first
                    + ", " + second + " second operand expected to me collection");
        Collection<?> coll = (Collection<?>) second;
        // Uses the collection's own contains, which relies on equals, so Integer 1 is not found
        // among Double 1.0 values, unlike with ==.
        return coll.contains(first);
    }

    @Override
    public String toString() {
        return DefaultOperatorsInfo.IS_IN_OPERATOR.getCode();
    }
}
