/*
 * Wraps the exponential average so tests can count work: ExpAverage bumps one static counter and
 * then delegates to the parent, and expMovAvg is replaced by a body that only bumps a second
 * counter.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.UnsafeTestCounter;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

/**
 * Debug version of ExpAverage function
 */
public class DebugXAverageFunction extends XAverageFunction {
	public DebugXAverageFunction(ArrayCreator parent, ExpressionState expressionState) {
		super(parent, expressionState);
	}

	/**
	 * Both counters are static, so they add up calls from every instance of this class.
	 */
	public static final UnsafeTestCounter CALCULATION_INVOCATION_COUNTER = new UnsafeTestCounter();
	public static final UnsafeTestCounter EACH_COMPONENT_INVOCATION_COUNTER = new UnsafeTestCounter();

	@Override
	public double ExpAverage(int currentBar, int offset, @FunctionParameterName(value = "data") IDataHolder depends, @FunctionParameterName(value = "length") @DefaultIntValue(12) int length) throws ThinkScriptArgumentException {
		CALCULATION_INVOCATION_COUNTER.increment();
		return super.ExpAverage(currentBar, offset, depends, length);
	}

	/**
	 * Does not call super, so the parent's per-component step is never run through this override.
	 */
	@Override
	protected void expMovAvg(int bar, int offset) {
		EACH_COMPONENT_INVOCATION_COUNTER.increment();
	}
}
