/*
 * Returns the date number for a bar's trading day. The bar time is shifted forward by the gap
 * between its day's end and the composite rollover, and the day containing the shifted time is
 * looked up. getYyyyMmDdCached caches each result per absolute bar, using NaN as the empty marker.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.util.Timing;

public class YyyyMmDdFunction {
	private final IData cache;
	public YyyyMmDdFunction(ArrayCreator study, ExpressionState state) {
		this.cache = study.createSuperArray("YyyyMmDd", state);
	}

	public int getYyyyMmDdCached(
			int cur_bar, int offset, ScriptDataAccessApi sdaa,
			ScriptCoreApi core) throws ThinkScriptArgumentException {
		// The cache is keyed by cur_bar + offset, so the pairs (5, -1) and (4, 0) share one cell.
		int bar = cur_bar + offset;
		double cached = cache.takeValue(bar);
		if (!Double.isNaN(cached))
			return (int)cached;
		int result = getYyyyMmDd(cur_bar, offset, sdaa, core);
		this.cache.assignValue(bar, result);
		return result;
	}

	public static int getYyyyMmDd(int cur_bar, int offset,
								  ScriptDataAccessApi sdaa, ScriptCoreApi core) {
		long time = sdaa.getTime(cur_bar + offset);
		Timing.Day day = core.getTimingCache().getByTime(time);
		// Example: a rollover at 1000 and a day end at 1300 give diff 300, so a bar time of 1100
		// is looked up as 1400.
		long diff = day.day_end - SymbolTimes.getCompositeRollover(day, core.getCompositeSymbol());
		return core.getTimingCache().getByTime(time + diff).year_month_day_number;
	}
}
