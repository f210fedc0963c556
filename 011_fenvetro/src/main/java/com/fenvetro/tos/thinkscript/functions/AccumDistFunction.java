/*
 * Builds a per-bar source of ((close - open) / (high - low)) * volume and returns TotalSum's
 * result over it for the current bar and offset.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.CalculatingDataSource;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class AccumDistFunction {
	/**
	 * One TotalSum per instance, reused by every compute call.
	 */
	private final TotalSum totalsum;

	public AccumDistFunction(ArrayCreator parent, ExpressionState state) {
		this.totalsum = new TotalSum(parent, state);
	}

	public double compute(int current_bar, int offset,
			@FunctionParameterName("high") final IDataHolder high,
			@FunctionParameterName("close") final IDataHolder close,
			@FunctionParameterName("low") final IDataHolder low,
			@FunctionParameterName("open") final IDataHolder open,
			@FunctionParameterName("volume") final IDataHolder volume) throws ThinkScriptArgumentException {
		// A new source is created on each call, and it reads all five inputs at bar plus shift.
		IDataHolder arg = new CalculatingDataSource() {
			@Override
			public double doCalc(int bar, int shift) throws ThinkScriptArgumentException {
				final int index = bar + shift;
				double high_e = high.takeValue(index);
				double close_e = close.takeValue(index);
				double low_e = low.takeValue(index);
				double open_e = open.takeValue(index);
				double volume_e = volume.takeValue(index);
				// A missing high or low gives NaN, and a NaN close, open or volume also carries
				// through the formula.
				if(Double.isNaN(high_e) || Double.isNaN(low_e)) return Double.NaN;
				// A zero or negative range gives 0 instead of dividing. For example, high 12, low
				// 10, close 11.5, open 10.5 and volume 1000 give (1 / 2) * 1000 = 500.
				if( high_e - low_e > 0) {
					return ( ( close_e - open_e ) / ( high_e - low_e ) ) * volume_e;
				}
				return 0;
			}
		};
		return totalsum.compute(current_bar, offset, arg);
	}
}
