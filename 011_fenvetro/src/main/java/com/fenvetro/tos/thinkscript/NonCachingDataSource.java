/*
 * Uncached data source that runs each read under its own ExpressionState. takeValue2 checks for
 * interruption, installs this source's state in the shared CalculationContext, delegates, and
 * restores the previous state in finally. An index shifter is applied by updating that state.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.IShifterHolder;
import com.fenvetro.tos.thinkscript.data.IndexShifter;
import com.fenvetro.tos.thinkscript.data.ShifterHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.runtime.CalculationContext;

public abstract class NonCachingDataSource extends CalculatingDataSource implements IShifterHolder {
	public static final Class<NonCachingDataSource> CLASS = NonCachingDataSource.class;
	private final ExpressionState state;
	private final CalculationContext context;

	protected NonCachingDataSource(DataSourceHost host, ExpressionState state, String name, String fieldName) {
		this.state = state;
		this.context = host.getCalculationContext();
	}

	@Override
	public double takeValue2(int index, int offset) throws ThinkScriptArgumentException {
		if (context.isInterrupted()) {
			throw new ThinkScriptInterruptionException("takeValue2 failed due to interruption");
		}
		ExpressionState prevState = context.updateExpressionState(state);
		try {
			// On a switch from primary to secondary state, the offset is folded into the index, so
			// index 10 with offset -3 becomes index 7 with offset 0.
			if (ShifterHolder.isStateSwitchedFromPrimaryToSecondary(prevState, state)) {
				return super.takeValue2(index + offset, 0);
			}
			return super.takeValue2(index, offset);
		} finally {
			context.updateExpressionState(prevState);
		}
	}

	@Override
	public void setIndexShifter(IndexShifter shifter, ExpressionState.AggregationContext aggregationContext) {
		state.updateShifter(shifter, aggregationContext);
	}
}
