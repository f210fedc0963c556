/*
 * Static functions that scripts call. They report the symbol's tick size, aggregation period and
 * price type, and compute bar-body measures and slope tests from the OPEN and CLOSE plots. They
 * also look values up at a dynamic bar offset and check for contract changes between bars. Data is
 * always read at bar index cur_bar + offset, so offset - 1 means the bar before. The two declare
 * methods register the GetPriceType and HasContractChangeEvent records into a caller-supplied
 * function collection.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;
import com.fenvetro.tos.util.SymbolUtil;

public class BasicFunctions {
	private static final String CAN_NOT_PROCESS_NEGATIVE_MAX_OFFSET = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.BasicFunctions.CanNotProcessNegativeMaxOffset", "getValue: can't process negative 'max offset' value.");
	/**
	 * Thrown by getValueWithOffset when the truncated dynamic offset falls outside the range
	 * -maxOffset to maxOffset.
	 */
	private static final String CAN_NOT_EXCEED_MAX_OFFSET = LocalizerHook.getString_u(
			"toschart.thinkscript.functions.BasicFunctions.CanNotExceedMaxOffset", "getValue: dynamic offset cannot exceed max offset.");

	private static final Logging log = Logging.getLogging(BasicFunctions.class);
	/**
	 * Sentinel value: both console_log overloads silently drop a value equal to it.
	 */
	public static final double EMPTY_LOGGING_VALUE = 1279075654;
	/**
	 * Boxed form for the Object overload; Double.equals matches only a Double of the same value,
	 * so an Integer with the same value is still logged.
	 */
	private static final Double _EMPTY_LOGGING_VALUE = EMPTY_LOGGING_VALUE;

	private BasicFunctions() {
	}

	/*
	 * @see ticksize function
	 */
	public static double tickSize(ScriptCoreApi core) {
		// With no core, tick size falls back to 0.01.
		return core != null ? SymbolUtil.getTickSize(core.getSymbol()) : 0.01;
	}

	/*
	 * @see aggregationPeriod function
	 */
	public static double getAggregationPeriod(ScriptCoreApi core) {
		// A null core yields 0; otherwise tick aggregation returns the tick count, range
		// aggregation returns its period's value, and anything else returns the aggregation value,
		// checked in that order.
		if (core == null)
			return 0;
		ChartAggregationPeriod aggregationPeriod = core.getAggregationPeriod();
		if (aggregationPeriod.isTick())
			return aggregationPeriod.getTicks();
		if (core.isRangeAggregation())
			return aggregationPeriod.getPeriod().getValue();
		return aggregationPeriod.getValue();
	}

	/*
	 * @see currentSymbol function
	 */
	public static String getCurrentSymbol(ScriptCoreApi core) {
		return core.getCompositeSymbol().toString();
	}

	/**
	 * between function
	 * 
	 * @param value
	 *            value
	 * @param value1
	 *            value1
	 * @param value2
	 *            value2
	 * @return 1 if value is between value1 and value2 incl. or 0 otherwise;
	 *         FLOAT
	 */
	public static double between(@FunctionParameterName("parameter") double value, @FunctionParameterName("value1") double value1,
			@FunctionParameterName("value2") double value2) {
		// Only a NaN value propagates as NaN; NaN bounds make both comparisons false, giving 0.
		if (Double.isNaN(value))
			return Double.NaN;
		// Inclusive and order-sensitive: between(5, 1, 5) is 1, but between(5, 6, 1) is 0 because
		// value1 must be the lower bound.
		return value >= value1 && value <= value2 ? 1d : 0d;
	}

	/**
	 * assertValue function
	 * 
	 * @param condition
	 *            condition
	 * @param message
	 *            message such "zzz".
	 * @throws ThinkScriptArgumentException
	 *             when the condition is false, with the desired message.
	 */
	public static void assertValue(@FunctionParameterName("condition") boolean condition,
			@FunctionParameterName("message") @DefaultStringValue("\"Assert failed\"") Any message) throws ThinkScriptArgumentException {
		if (!condition) {
			// The message argument defaults to "Assert failed".
			throw new ThinkScriptArgumentException(message.getString());
		}
	}

	public static void console_log(double value) {
		// Exact equality, so only the sentinel itself is skipped.
		if (value == EMPTY_LOGGING_VALUE)
			return;
		log.info("TosScript " + value);
	}

	public static void console_log(Object value) {
		if (_EMPTY_LOGGING_VALUE.equals(value))
			return;
		log.info("TosScript " + value);
	}

	public static double bodyHeight(int cur_bar, int offset, ScriptDataAccessApi core) throws ThinkScriptArgumentException {
		double openValue = core.getSymbolPlot(FundamentalType.OPEN).takeValue(cur_bar + offset);
		double closeValue = core.getSymbolPlot(FundamentalType.CLOSE).takeValue(cur_bar + offset);
		// Example: open 10 and close 12 give 2 whatever the candle's direction.
		return Math.abs(openValue - closeValue);
	}

	public static double midBodyVal(int cur_bar, int offset, ScriptDataAccessApi core) throws ThinkScriptArgumentException {
		double open = core.getSymbolPlot(FundamentalType.OPEN).takeValue(cur_bar + offset);
		double close = core.getSymbolPlot(FundamentalType.CLOSE).takeValue(cur_bar + offset);
		// Example: open 10 and close 12 give 11.
		return (open + close) / 2.0;
	}

	public static double isAscending(int cur_bar, int offset, ScriptDataAccessApi core, @FunctionParameterName("value") IDataHolder compValue,
			@FunctionParameterName("length") @DefaultIntValue(3) int numDays) throws ThinkScriptArgumentException {
		// The compared value is read at the current bar and weighed against the body midpoints of
		// the preceding bars; a NaN sum stays NaN rather than becoming false.
		double aveSlope = getAvgSlope(cur_bar, offset, core, numDays, compValue.takeValue2(cur_bar, offset));
		if (Double.isNaN(aveSlope))
			return Double.NaN;
		return InternalFunctions.boolean2double(aveSlope > 0);
	}

	public static double isDescending(int cur_bar, int offset, ScriptDataAccessApi core, @FunctionParameterName("value") IDataHolder compValue,
			@FunctionParameterName("length") @DefaultIntValue(3) int numDays) throws ThinkScriptArgumentException {
		double aveSlope = getAvgSlope(cur_bar, offset, core, numDays, compValue.takeValue2(cur_bar, offset));
		if (Double.isNaN(aveSlope))
			return Double.NaN;
		return InternalFunctions.boolean2double(aveSlope < 0);
	}

	private static double getAvgSlope(int cur_bar, int offset, ScriptDataAccessApi core, int length, double compVal)
			throws ThinkScriptArgumentException {
		// The length is checked before any bar data is read.
		ThinkScriptArgumentException.validateLength(length);
		double aveSlope = 0.0;
		for (int i = 0; i < length; i++) {
			// Sums the distance from compVal to each earlier midpoint, divided by how many bars
			// back it is, without averaging. Example: length 2, compVal 12, midpoints 11 and 10
			// give 1/1 + 2/2 = 2. A single NaN midpoint makes the sum NaN.
			aveSlope += (compVal - midBodyVal(cur_bar, offset - 1 - i, core)) / (i + 1);
		}
		return aveSlope;
	}

	public static int barNumber(int index, int offset) {
		// Numbering starts at 1: index 0 with offset 0 gives 1.
		return index + offset + 1;
	}

	public static double getValueWithOffset(
			int curBar,
			int offset,
			@FunctionParameterName("data") IDataHolder data,
			@FunctionParameterName("dynamic offset") @TypeForRenderer(int.class) IDataHolder index,
			@FunctionParameterName("max offset") @DefaultIntValue(0) int maxOffset) throws ThinkScriptArgumentException {
		// The dynamic offset is always read at the current bar with offset 0, whatever the
		// caller's offset.
		double ind = index.takeValue2(curBar, 0);

		// NaN or infinite offsets return NaN before the int cast.
		if (Double.isNaN(ind) || Double.isInfinite(ind))
			return Double.NaN;

		// maxOffset 0 turns off the range checks, and the cast truncates toward zero. With
		// maxOffset 5, an offset of 7.9 becomes 7 and throws, while 5.9 becomes 5 and passes.
		if (maxOffset != 0 && (int) ind > 0 && (int) ind > maxOffset)
			throw new ThinkScriptArgumentException(CAN_NOT_EXCEED_MAX_OFFSET);
		// The same bound applies to negative offsets: with maxOffset 5, -6 throws.
		if (maxOffset != 0 && (int) ind < 0 && (int) ind < -maxOffset)
			throw new ThinkScriptArgumentException(CAN_NOT_EXCEED_MAX_OFFSET);

		// A positive dynamic offset reads earlier bars: an offset of 3 reads three bars back.
		double result = data.takeValue2(curBar, offset - (int) ind);

		return result;
	}

	public static double getValueForFolding(
			int curBar,
			int offset,
			@FunctionParameterName("data") IDataHolder data,
			@FunctionParameterName("dynamic offset") IDataHolder index,
			@FunctionParameterName("max offset") int maxOffset) throws ThinkScriptArgumentException {
		// Performs the same lookup as getValueWithOffset but with no range check on the dynamic
		// offset.
		double ind = index.takeValue2(curBar, 0);

		if (Double.isNaN(ind) || Double.isInfinite(ind))
			return Double.NaN;

		double result = data.takeValue2(curBar, offset - (int) ind);

		return result;
	}

	public static boolean hasContractChangeEvent(
			int curBar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi coreApi,
			@FunctionParameterName("rootSymbol")
			@DefaultStringValue("\"<currently selected symbol>\"")
			@FunctionParameterComment("getSymbol()") SymbolType rootSymbol)
	{
		// The placeholder default is replaced by the chart's current composite symbol.
		if ("<currently selected symbol>".equals(rootSymbol.getSymbol()))
			rootSymbol = new SymbolType(coreApi.getCompositeSymbol().toString());
		int barIndex = curBar + offset;
		// The first bar has no previous bar to form an interval, so it reports false.
		if (barIndex <= 0)
			return false;
		// The checked interval runs from the previous bar's time to this bar's time.
		long from = sdaa.getTime(barIndex - 1);
		long to = sdaa.getTime(barIndex);
		return coreApi.hasContractChangeEvent(rootSymbol.getSymbol(), from, to);
	}

	public static String getPriceType(ScriptCoreApi core) {
		return core.getSimplePriceType().name();
	}

	public static double squaredInverse(int bar, int offset, IDataHolder price, int length) throws ThinkScriptArgumentException {
		ThinkScriptArgumentException.validateLength(length);

		// Compares length - 1 earlier bars, from offset - 1 back to offset - length + 1. With a
		// size of 0 the loops do nothing and the result is 0.
		int size = length - 1;
		double[] values = new double[size];
		double[] offsets = new double[size];
		for (int i = 0; i < size; i++) {
			values[i] = price.takeValue2(bar, offset - 1 - i);
			offsets[i] = i;
		}
		// For each pair, the later slot is decremented when the earlier value is larger;
		// otherwise, ties included, the earlier slot is decremented. Example: size 2 with values
		// [5, 3] gives offsets [0, 0] and result 0, while [3, 5] gives [-1, 1] and result 2.
		for (int i = 0; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				if (values[i] > values[j])
					offsets[j]--;
				else
					offsets[i]--;
			}
		}
		double result = 0;
		for (int i = 0; i < size; i++) {
			result += offsets[i] * offsets[i];
		}
		return result;
	}

	public static void getCommonBasicFunctions(IFunctionCollection functions) {
		// Registers getPriceType under the script name GetPriceType with no script parameters,
		// marked range-independent and dynamic, in the Others group.
		FunctionRecord r = BaseFunctions.getFunctionRecord(false, false, BasicFunctions.class, "GetPriceType", "getPriceType", true, false,
				new Class[0]);
		r.setRangeIndependent();
		r.setGroup("Others");
		r.setDynamic(true);
		functions.addFunction(r);
	}

	public static void declareBasicFunctions(IFunctionCollection functions) {
		// Registers hasContractChangeEvent with a SymbolType parameter and the same settings as
		// GetPriceType, and also forces the primary context.
		FunctionRecord r = BaseFunctions.getFunctionRecord(false, true, BasicFunctions.class, "HasContractChangeEvent", "hasContractChangeEvent",
				true, true, new Class[] { SymbolType.class });
		r.setRangeIndependent();
		r.setGroup("Others");
		r.setDynamic(true);
		r.setForcePrimaryContext(true);
		functions.addFunction(r);
	}

}
