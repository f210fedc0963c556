/*
 * For each bar, chooses between two data sources: bars before the first visible bar or within
 * length bars of it read the historical holder, and later bars read the visible holder. The first
 * visible bar index comes from the injected ArrayCreator.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class CompoundValueFunction {
	private final ArrayCreator array;

	/**
	 * The ExpressionState argument is accepted but never stored.
	 */
	public CompoundValueFunction(ArrayCreator array, ExpressionState state /* not used */) {
		this.array = array;
	}

	public double compute(int index, int offset,
		@FunctionParameterName("length") @DefaultIntValue(1) int length,
		@FunctionParameterName("visible data") IDataHolder visible,
		@FunctionParameterName("historical data") IDataHolder historical) throws ThinkScriptArgumentException
	{
		ThinkScriptArgumentException.validateLength(length);
		// bars within the first 'length' visible positions take the historical data
		int position = index + offset - array.getFirstVisibleBar();
		// Example: with the first visible bar at 100 and length 1, bar 100 gives position 0 and
		// reads historical data, while bar 101 reads visible data. Bars before 100 have a negative
		// position and also read historical data.
		if (position < length)
			return historical.takeValue2(index, offset);
		return visible.takeValue2(index, offset);
	}
}
