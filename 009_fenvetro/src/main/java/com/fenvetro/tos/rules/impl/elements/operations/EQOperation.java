/*
 * Equality test for the == operator.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

public class EQOperation extends BaseBinaryOperation {
    public static final BinaryOperation INSTANCE = new EQOperation();

    @Override
    public Object compute(Object first, Object second) {
        // Null equals only null; two Numbers are compared by double value, so Integer 1 equals
        // Double 1.0; everything else uses first.equals(second).
        if (first == null) return second == null;
        if (first instanceof Number && second instanceof Number) {
            Number firstNum = (Number) first;
            Number secondNum = (Number) second;
            return firstNum.doubleValue() == secondNum.doubleValue();
        }
        return first.equals(second);
    }

    @Override
    public String toString() {
        return DefaultOperatorsInfo.EQ_OPERATOR.getCode();
    }
}
