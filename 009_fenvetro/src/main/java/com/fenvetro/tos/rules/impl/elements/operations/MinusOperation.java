/*
 * Binary subtraction operation, printed with the default minus operator code.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

/**
 * Difference.
 * 
 */
public class MinusOperation extends BaseBinaryOperation {

	/**
	 * Singleton instance.
	 */
	public static final BinaryOperation INSTANCE = new MinusOperation();

	@Override
	public Object compute(Object first, Object second) {
		// Two Integers stay in int arithmetic and wrap on overflow. Any other pair is cast to
		// Number and subtracted as doubles, so 5 - 1.5 gives 3.5 and a non-number throws
		// ClassCastException.
		if (areIntegers(first, second)) {
			return (((Integer) first).intValue() - ((Integer)second).intValue());
		}
		Number firstNum = (Number)first;
		Number secondNum = (Number)second;
		return (firstNum.doubleValue() - secondNum.doubleValue());
	}

	@Override
	public String toString() {
		return DefaultOperatorsInfo.MINUS_OPERATOR.getCode();
	}

}
