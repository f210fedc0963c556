/*
 * Logical OR of two Boolean operands, printed with the default operator code.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

/**
 * Logical disjunction.
 * 
 */
public class OrOperation extends BaseBinaryOperation {

	/**
	 * Singleton instance.
	 */
	public static final BinaryOperation INSTANCE = new OrOperation();

	@Override
	public Object compute(Object first, Object second) {
		Boolean firstBool = (Boolean)first;
		Boolean secondBool = (Boolean)second;
		// Both values already arrive computed, so || skips no evaluation here.
		return (firstBool || secondBool);
	}

	@Override
	public String toString() {
		return DefaultOperatorsInfo.OR_OPERATOR.getCode();
	}

}
