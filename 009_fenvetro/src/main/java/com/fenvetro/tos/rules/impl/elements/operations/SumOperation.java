/*
 * Addition that also joins strings. Operand types are tried in order: integers, then numbers, then
 * strings. Any other pair raises a RuleExecutionException.
 */
package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.RuleExecutionException;

/**
 * Sum.
 * 
 */
public class SumOperation extends BaseBinaryOperation {

	/**
	 * Singleton instance.
	 */
	public static final BinaryOperation INSTANCE = new SumOperation();

	@Override
	public Object compute(Object first, Object second) {
		// Checked before the general number case so that two ints keep an int result.
		if (areIntegers(first, second)) {
			return (((Integer) first).intValue() + ((Integer) second).intValue());
		} else if (areNumbers(first, second)) {
			return (((Number) first).doubleValue() + ((Number) second).doubleValue());
		} else if (areStrings(first, second)) {
			return ((String) first) + ((String) second);
		} else {
			throw new RuleExecutionException("Can't apply " + DefaultOperatorsInfo.SUM_OPERATOR + " to "
					+ first + ", " + second);
		}
	}

	@Override
	public String toString() {
		return DefaultOperatorsInfo.SUM_OPERATOR.getCode();
	}

}
