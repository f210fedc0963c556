package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.VariablesContext;
import com.fenvetro.tos.rules.impl.elements.ScriptExpression;

/**
 * Expression that applies a unary operation to the value of one sub-expression. The operand is
 * evaluated again on every computeValue call.
 */
public class UnaryOperationExpression implements ScriptExpression {

	private final UnaryOperation operation;
	private final ScriptExpression operand;

	/**
	 * Constructs new expression on unary operand.
	 * 
	 * @param operation unary operation, which will be applied for <code>operand</code>
	 * @param operand operand, which will be evaluated (in runtime) and passed into operation
	 */
	public UnaryOperationExpression(UnaryOperation operation, ScriptExpression operand) {
		this.operation = operation;
		this.operand = operand;
	}

	/**
	 * Returns operation, which is applied to {@link #getOperand() operand} for computation of result.
	 * 
	 * @return operation, which is applied to {@link #getOperand() operand} for computation of result
	 */
	public UnaryOperation getOperation() {
		return operation;
	}

	/**
	 * Returns operand, which value is computed in runtime and passed into
	 * {@link #getOperation() operation} to compute result of expression.
	 * 
	 * @return operand, which value is computed in runtime and passed into
	 * {@link #getOperation() operation} to compute result of expression
	 */
	public ScriptExpression getOperand() {
		return operand;
	}

	@Override
	public Object computeValue(VariablesContext context) {
		// The operand is evaluated first, and its result, possibly null, is passed straight to the
		// operation.
		return operation.compute(operand.computeValue(context));
	}

	@Override
	public String toString() {
		return operation + "(" + operand + ")";
	}
}
