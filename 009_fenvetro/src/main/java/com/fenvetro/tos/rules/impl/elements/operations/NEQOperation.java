/*
 * Inequality test returning a Boolean: numbers are compared by value, everything else by
 * reference.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

/**
 * Not equal.
 * 
 */
public class NEQOperation extends BaseBinaryOperation {

	/**
	 * Singleton instance.
	 */
	public static final BinaryOperation INSTANCE = new NEQOperation();

	@Override
	public Object compute(Object first, Object second) {
		// Boxed types are ignored here, so Integer 2 and Double 2.0 count as equal and the result
		// is false.
		if (first instanceof Number && second instanceof Number) {
			Number firstNum = (Number)first;
			Number secondNum = (Number)second;
			return (firstNum.doubleValue() != secondNum.doubleValue());
		}
		// Uses identity, not equals().
		return (first != second);
	}

	@Override
	public String toString() {
		return DefaultOperatorsInfo.NEQ_OPERATOR.getCode();
	}

}
