/*
 * Divides two numbers: two Integers use integer division, so 7 / 2 gives 3, while any other mix is
 * divided as doubles, so 7 / 2.0 gives 3.5.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

public class DivisionOperation extends BaseBinaryOperation {
    public static final BinaryOperation INSTANCE = new DivisionOperation();

    @Override
    public Object compute(Object first, Object second) {
        if (areIntegers(first, second))
            return ((Integer) first) / ((Integer) second);
        Number firstNum = (Number) first;
        Number secondNum = (Number) second;
        return firstNum.doubleValue() / secondNum.doubleValue();
    }

    @Override
    public String toString() {
        return DefaultOperatorsInfo.DIVISION_OPERATOR.getCode();
    }
}
