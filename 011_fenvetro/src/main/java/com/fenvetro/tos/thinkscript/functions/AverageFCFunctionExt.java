/*
 * Averages data over length bars by dividing the SummationFCFunction result for the same bar,
 * offset and length by length.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class AverageFCFunctionExt {
	private final static Logging log = Logging.getLogging(AverageFCFunctionExt.class);

	private final SummationFCFunction sum;
	private final ExpressionState state;

	public AverageFCFunctionExt(ArrayCreator  study, ExpressionState state) {
	    this.state = state;
		this.sum = new SummationFCFunction(study, state);
	}

	public double compute(int current_bar, int offset, @FunctionParameterName("data") final IDataHolder depends, @FunctionParameterName("length") @DefaultIntValue(12) final int length) throws ThinkScriptArgumentException {
		// Length is validated first because it becomes the divisor below.
		ThinkScriptArgumentException.validateLength(length);

		// With length 4 and a sum of 10 the result is 2.5; a NaN sum gives NaN.
		double result = sum.compute(current_bar, offset, depends, length) / length;
		return result;
	}

}
