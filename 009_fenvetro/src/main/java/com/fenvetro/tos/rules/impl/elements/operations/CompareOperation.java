/*
 * Implements >, >=, < and <= in one class: getCompareInt yields a three-way comparison, and
 * compute checks its sign after multiplying it by this.sign.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.rules.RuleExecutionException;

public class CompareOperation extends BaseBinaryOperation {
    public static final BinaryOperation GT_OPERATION = new CompareOperation(1, false);
    public static final BinaryOperation GTOE_OPERATION = new CompareOperation(1, true);
    public static final BinaryOperation LT_OPERATION = new CompareOperation(-1, false);
    public static final BinaryOperation LTOE_OPERATION = new CompareOperation(-1, true);
    /**
     * Set to 1 for the greater-than forms and -1 for the less-than forms; it flips the comparison
     * so that one test serves both.
     */
    private final int sign;
    private final boolean allowEquality;

    public CompareOperation(int sign, boolean allowEquality) {
        this.sign = sign;
        this.allowEquality = allowEquality;
    }

    @Override
    public Object compute(Object first, Object second) {
        // Example: for 3 < 5 the comparison is -1, times sign -1 gives 1, and 1 > 0 is true; for 3
        // > 5 the product is -1, so the result is false.
        if (allowEquality)
            return getCompareInt(first, second) * this.sign >= 0;
        return getCompareInt(first, second) * this.sign > 0;
    }

    private int getCompareInt(Object first, Object second) {
        // NaN makes every comparison false
        if (isNaN(first) || isNaN(second)) return -this.sign;
        // Numbers of any mix of types are compared as doubles, so Integer 2 is less than Double
        // 2.5.
        if (first instanceof Number && second instanceof Number) {
            Number firstNum = (Number) first;
            Number secondNum = (Number) second;
            return TosMath.compare(firstNum.doubleValue(), secondNum.doubleValue());
        }
        //noinspection unchecked,rawtypes
        try {
            // Anything else must be Comparable against the second value; a failing cast or a
            // compareTo type mismatch is rethrown as RuleExecutionException.
            Comparable c = (Comparable) first;
            return c.compareTo(second);
        } catch (ClassCastException e) {
            throw new RuleExecutionException("Can't compare " + first + " and " + second, e);
        }
    }

    @Override
    public String toString() {
        return (sign > 0 ? (allowEquality ? DefaultOperatorsInfo.GTOE_OPERATOR : DefaultOperatorsInfo.GT_OPERATOR)
            : (allowEquality ? DefaultOperatorsInfo.LTOE_OPERATOR : DefaultOperatorsInfo.LT_OPERATOR)).getCode();
    }

    private static boolean isNaN(Object value) {
        return value instanceof Number && Double.isNaN(((Number) value).doubleValue());
    }
}
