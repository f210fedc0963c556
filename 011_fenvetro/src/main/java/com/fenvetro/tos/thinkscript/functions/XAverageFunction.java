/*
 * Computes an exponential moving average bar by bar and caches each result in the calc array,
 * keyed by bar and offset. ExpAverage and Ema2 each set the shared smoothingFactor field and a
 * prefetch depth, then call calculateExpMovingAvg, so each calculation uses the factor from the
 * latest call. A cached cell is returned as is. Otherwise the value is extended from the previous
 * cell, restarted from the source after a NaN, or rebuilt over a window by correctPreCalculation.
 * Several of these storing paths also call the protected expMovAvg(int, int) hook.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class XAverageFunction {

	private static final String PREDATA_CANNOT_BE_NEGATIVE = LocalizerHook
			.getString_u("toschart.thinkscript.functions.XAverageFunction.PreDataCannotBeNegative",
					"preData cannot be negative.");
	private static final String SMOOTHING_FACTOR_MUST_BETWEEN_ZERO_AND_ONE = LocalizerHook
			.getString_u("toschart.thinkscript.functions.XAverageFunction.SmoothingFactorMustBetweenZeroAndOne",
					"Smoothing factor must be between 0 and 1.");

	/**
	 * Sentinel passed to createSuperArray and compared against reads of calc, telling cells not
	 * yet computed apart from stored results, which may be NaN.
	 */
	private static final double NOT_CALCULATED = -3.5555333917E08;

	private final ExpressionState state;
	/**
	 * Overwritten by each public entry before calculating, then read by both calculateExpMovingAvg
	 * and correctPreCalculation.
	 */
	private double smoothingFactor;
	private final IData calc;
	private final ArrayCreator parent;

	public XAverageFunction(ArrayCreator parent, ExpressionState state) {
		this.state = state;
		calc = parent.createSuperArray("XAverage", state, NOT_CALCULATED);
		this.parent = parent;
	}

	/**
	 * The smoothing factor and prefetch come from length: length 12 gives a factor of 2/13, about
	 * 0.1538, and a prefetch of 48 bars.
	 */
	public double ExpAverage(int bar, int offset, @FunctionParameterName("data") IDataHolder dep,
			@FunctionParameterName("length") @DefaultIntValue(12) int length) throws ThinkScriptArgumentException {
		ThinkScriptArgumentException.validateLength(length);

		smoothingFactor = getSmoothingFactor(length);
		int prefetch = 4 * length;
		return calculateExpMovingAvg(bar, offset, dep, prefetch);
	}

	public double Ema2(int bar, int offset,
					   @FunctionParameterName("data") IDataHolder dep,
					   @FunctionParameterName(value = "prefetch") @DefaultIntValue(0) int prefetch,
					   @FunctionParameterName("smoothing factor") double factor,
					   @FunctionParameterName(value = "First Bar") @DefaultIntValue(0)
					   int firstBar) throws ThinkScriptArgumentException {

		// The prefetch must be zero or more, and the factor must lie in (0, 1]. A factor of 1
		// makes each result equal the source value, because the previous average is weighted by 0.
		if (prefetch < 0)
			throw new ThinkScriptArgumentException(PREDATA_CANNOT_BE_NEGATIVE);
		if (factor > 1 || factor <= 0)
			throw new ThinkScriptArgumentException(SMOOTHING_FACTOR_MUST_BETWEEN_ZERO_AND_ONE);
		smoothingFactor = factor;

		return calculateExpMovingAvg(bar, offset, dep, prefetch);
	}

	private double calculateExpMovingAvg(int bar, int offset, IDataHolder dep, int prefetch) throws ThinkScriptArgumentException {
		// A cell that is already computed, NaN included, is returned without recalculation.
		double currentValue = calc.takeValue2(bar, offset);
		if (currentValue != NOT_CALCULATED)
			return currentValue;

		double prevValue = calc.takeValue2(bar, offset - 1);
		if (prevValue != NOT_CALCULATED && !Double.isNaN(prevValue)){
			// This is the normal step: it blends the current source value with the previous cell's
			// average.
			double currentBarValue = expMovAvg(dep.takeValue2(bar, offset), prevValue, smoothingFactor);
			calc.assignValue2(bar, offset, currentBarValue);
			expMovAvg(bar, offset);
		}
		else if (prevValue == NOT_CALCULATED) {
			// When the shifter returns Integer.MIN_VALUE for this bar, the cell is stored as NaN
			// and no window is rebuilt.
			int secondaryIndex = state.shifter.getSecondaryIndex(bar, offset);

			int firstCalculationBar = parent.getFirstCalculationBar();
			int firstCalcBarInSecondary = state.shifter.getSecondaryIndex(firstCalculationBar);

			if (secondaryIndex == Integer.MIN_VALUE) {
				assert Double.isNaN(currentValue);
				calc.assignValue2(bar, offset, Double.NaN);
				expMovAvg(bar, offset);
			} else {
				int depth;
				// Depth is the distance back to the first calculation bar, measured in secondary
				// indexes when that bar has one. For example, index 110 against 100 at offset 0
				// gives 10, so a prefetch of 48 is rebuilt over 58 cells.
				if (firstCalcBarInSecondary == Integer.MIN_VALUE) {
					depth = bar - firstCalculationBar + offset;
				} else {
					depth = secondaryIndex - firstCalcBarInSecondary + offset;
				}
				// previous value is missing: rebuild the average over the prefetch window
				correctPreCalculation(bar, offset, dep, prefetch + depth);
			}
		} else { // case for isNaN(prevValue)
			// A NaN previous average restarts the series from the current source value.
			calc.assignValue2(bar, offset, dep.takeValue2(bar, offset));
			expMovAvg(bar, offset);
		}
		// The result is re-read from calc because each branch above stores the result there
		// instead of returning it.
		return calc.takeValue2(bar, offset);
	}


	/**
	 * Walks back from the current cell while source values are non-NaN, up to depth cells. The
	 * copy branch runs when depth is 0 or less, or when the current source is NaN. Otherwise it
	 * replays the recurrence from oldest to newest, overwriting cells. Example: with depth 5 and a
	 * NaN source three cells back, that cell stores NaN, the next cell is seeded with its source,
	 * and the last two are smoothed. Here the hook runs before each cell is written.
	 */
	private void correctPreCalculation(int bar, int offset, IDataHolder dep, int depth) throws ThinkScriptArgumentException {
		int nonNanOffset = 0;
		double lastValue = Double.NaN;
		for (; nonNanOffset < depth && !Double.isNaN(lastValue = dep.takeValue2(bar, offset - nonNanOffset)); nonNanOffset++)
			;
		if (nonNanOffset == depth && Double.isNaN(lastValue) || nonNanOffset == 0) {
			// nothing to smooth over: take the source value as is
			calc.assignValue2(bar, offset, dep.takeValue2(bar, offset));
		} else {
			// smooth from the oldest value of the non-NaN run towards the current bar
			for (int i=nonNanOffset; i >= 0; i--) {
				double val = dep.takeValue2(bar, offset - i);
				double prev = calc.takeValue2(bar, offset - i - 1);
				expMovAvg(bar, offset - i);
				if (!Double.isNaN(val) && prev != NOT_CALCULATED && !Double.isNaN(prev)) {
					calc.assignValue2(bar, offset - i, expMovAvg(val, prev, smoothingFactor));
				} else {
					calc.assignValue2(bar, offset - i, val);
				}
			}
		}
	}


	// hook called for each calculated bar, for subclasses
	protected void expMovAvg(int bar, int offset) {

	}

	/**
	 * Example: factor 0.5, current 10 and previous 6 give 0.5·10 + 0.5·6 = 8.
	 */
	public static double expMovAvg(double current, double prev, double smoothingFactor) {
		return smoothingFactor * current + (1 - smoothingFactor) * prev;
	}

	private static double getSmoothingFactor(double length) {
		return 2.0 / (length + 1);
	}

}
