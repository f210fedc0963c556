/*
 * Multiplication operation, printed with the default product operator code.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

/**
 * Product.
 * 
 */
public class ProductOperation extends BaseBinaryOperation {

	/**
	 * Singleton instance.
	 */
	public static final BinaryOperation INSTANCE = new ProductOperation();

	@Override
	public Object compute(Object first, Object second) {
		// Two Integers multiply as int and wrap on overflow. Otherwise both are cast to Number and
		// multiplied as doubles, so 3 * 0.5 gives 1.5.
		if (areIntegers(first, second)) {
			return (((Integer) first).intValue() * ((Integer) second).intValue());
		}
		Number firstNum = (Number)first;
		Number secondNum = (Number)second;
		return (firstNum.doubleValue() * secondNum.doubleValue());
	}

	@Override
	public String toString() {
		return DefaultOperatorsInfo.PRODUCT_OPERATOR.getCode();
	}

}
