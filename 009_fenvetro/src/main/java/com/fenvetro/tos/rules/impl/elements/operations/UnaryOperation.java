package com.fenvetro.tos.rules.impl.elements.operations;

/**
 * Operation with one operand.
 * 
 */
public interface UnaryOperation {

	/**
	 * Evaluate result of operation.
	 * @param operand value of the operand
	 * @return result of operation
	 */
	public Object compute(Object operand);
}
