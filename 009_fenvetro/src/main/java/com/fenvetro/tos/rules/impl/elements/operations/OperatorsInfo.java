package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.impl.symbols.ComputationOperator;
import com.fenvetro.tos.rules.impl.symbols.KeySymbolsInfo;

import java.util.Comparator;

/**
 * Provides information about supported operators.
 * 
 */
public interface OperatorsInfo {

	/**
	 * Returns {@link KeySymbolsInfo key symbols info}.
	 * 
	 * @return present key symbols
	 */
	public KeySymbolsInfo<ComputationOperator> getKeySymbolsInfo();

	/**
	 * Returns comparar for {@link ComputationOperator priority}.
	 * 
	 * @return comparator
	 */
	public Comparator<ComputationOperator> getComparator();

	/**
	 * Operator for special treatment of null symbols (such as "end of expression" or brackets).
	 * 
	 * @return specification of null priority operator
	 */
	public ComputationOperator getNullPriorityOperator();

	/**
	 * Returns corresponding binany operation.
	 * 
	 * @param binOperator operator which processed by expression
	 * @return binary operation
	 */
	public BinaryOperation getOperation(ComputationOperator binOperator);

	/**
	 * Returns corresponding unary operation.
	 * 
	 * @param unOperator operator which processed by prefix expression
	 * @return unary operation
	 */
	public UnaryOperation getUnaryOperation(ComputationOperator unOperator);

	/**
	 * Returns operator used to resolve access to field of the object.
	 * 
	 * @return operator which process field access
	 */
	public ComputationOperator getAccessOperator();

}
