/*
 * Logical negation of one Boolean operand; a non-Boolean throws ClassCastException and null fails
 * on unboxing.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

/**
 * Logical negation.
 * 
 */
public class NotOperation implements UnaryOperation {

	/**
	 * Singleton instance.
	 */
	public static final UnaryOperation INSTANCE = new NotOperation();

	@Override
	public Object compute(Object operand) {
		Boolean boperand = (Boolean)operand;
		return (!boperand);
	}

}
