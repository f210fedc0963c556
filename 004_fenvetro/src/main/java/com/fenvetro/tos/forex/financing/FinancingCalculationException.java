/*
 * Checked exception that carries only a message, for financing calculation failures.
 */
package com.fenvetro.tos.forex.financing;

public class FinancingCalculationException extends Exception {

	private static final long serialVersionUID = -5663127515365294977L;

	public FinancingCalculationException(String message) {
		super(message);
	}

}
