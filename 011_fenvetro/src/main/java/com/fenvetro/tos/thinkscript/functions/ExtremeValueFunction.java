/*
 * Returns the highest or lowest value of a series across the bars of the data, recomputing only
 * when the parent's version moves past the one last seen. Both methods share localVersion and
 * cachedResult, and each full pass first resets the parent's folding iteration counter to the
 * start bar.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

/**
 * Computes lowest&highest value over all bars.
 */
public class ExtremeValueFunction {
	private long localVersion;
	private final ArrayCreator parent;
	private double cachedResult = Double.NaN;

	public ExtremeValueFunction(ArrayCreator parent, ExpressionState expressionState) {
		this.parent = parent;
		// The lowest possible long, so any higher parent version triggers a pass on the first
		// call.
		localVersion = Long.MIN_VALUE;

	}

	public double computeHighestAll(int index, int of, @FunctionParameterName(value = "data") IDataHolder val) throws ThinkScriptArgumentException {
		if (localVersion < parent.getVersion()) {//recompute <=> compute all over again
			cachedResult = Double.NaN;
			// Starts at the earlier of the requested bar and the first visible bar, never below 0,
			// e.g. index 10, offset -2 and first visible 5 give 5.
			int start = Math.max(0, Math.min(index + of, parent.getFirstVisibleBar()));
			int end = parent.getScriptDataAccessApi().getDataAmount();
			parent.resetFoldingIterationCounter(start);
			for (int i = start; i < end; i++) {
				double v = val.takeValue(i);
				if (!Double.isNaN(v)) {
					// NaN values are skipped; the result stays NaN when every value is NaN or the
					// range is empty.
					if (Double.isNaN(cachedResult)) {
						cachedResult = Double.NEGATIVE_INFINITY;
					}
					cachedResult = Math.max(cachedResult, v);
				}
			}
			localVersion = parent.getVersion();
		}
		return cachedResult;
	}

	public double computeLowestAll(int index, int of, @FunctionParameterName(value = "data") IDataHolder val) throws ThinkScriptArgumentException {
		if (localVersion < parent.getVersion()) {//recompute <=> compute all over again
			cachedResult = Double.NaN;
			int start = Math.max(0, Math.min(index + of, parent.getFirstVisibleBar()));
			int end = parent.getScriptDataAccessApi().getDataAmount();
			parent.resetFoldingIterationCounter(start);
			for (int i = start; i < end; i++) {
				double v = val.takeValue(i);
				if (!Double.isNaN(v)) {
					if (Double.isNaN(cachedResult)) {
						cachedResult = Double.MAX_VALUE;
					}
					cachedResult = Math.min(cachedResult, v);
				}
			}
			localVersion = parent.getVersion();
		}
		return cachedResult;
	}
}
