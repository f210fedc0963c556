/*
 * Computes an int day-of-month figure for each bar from the weekday of the month's first day, and
 * memoises it in a per-script array where NaN means not yet computed.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

public class ExpThisMonthFunction {
	private final IData cache;

	public ExpThisMonthFunction(ArrayCreator study, ExpressionState expressionState) {
		cache = study.createSuperArray("extThisMonth",expressionState);
	}

	public int getExpThisMonth(int cur_bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core) throws ThinkScriptArgumentException {
		int bar = cur_bar + offset;
		double value = cache.takeValue(bar);
		if(!Double.isNaN(value)){
			return (int)value;
		}
		int yyyyMmDd = DateFunctions.getYyyyMmDdSystem(cur_bar, offset, sdaa, core);
		int dom = DateFunctions.getDayOfMonthSystem(cur_bar, offset, sdaa, core);
		// Subtracting dom-1 from the yyyyMMdd value gives the first of the month, e.g. 20240315
		// with dom 15 gives 20240301.
		int dow = DateFunctions.getDayOfWeek(core, yyyyMmDd-dom+1);
		// For example, dow 6 gives 21 and dow 3 gives 17.
		int result = (dow > 5) ? 27 - dow : 20 - dow;

		cache.assignValue(bar,result);
		return result;
	}
}
