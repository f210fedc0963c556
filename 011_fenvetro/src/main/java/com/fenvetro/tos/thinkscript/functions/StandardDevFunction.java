/*
 * Computes a population standard deviation of a data series in two ways: at each bar over a
 * trailing window (compute), or once for a whole chart range (computeAll). compute gets the window
 * mean from an averaging helper, then sums the squared deviations itself and divides by length,
 * not by length minus one. computeAll maps bar indices through the expression state's shifter and
 * decides whether the current bar lies inside the range or in its optional left or right
 * extension. It returns one cached value computed at the last real bar, so every bar in range
 * shows the same number. The cache is refreshed whenever the parent's version grows.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;

/**
 * Calculates the standard deviation of a data series.
 *  <br/>Step-by-step algorithm:
 * 1. compute average value avg of a data for a certain period
 * 2. sum squares of differences between every data item
 *    and the avg value
 * 3. standard deviation value is the square root of the division
 *    of all sums from step 2 by a period (length).
 */

public class StandardDevFunction {

    /**
     * Averaging helper for the raw series; both compute here and StandardErrorFunction take the
     * window mean from it.
     */
    protected final AverageFCFunctionExt avgForData;
    /**
     * This class never touches this helper or squaredData; StandardErrorFunction builds
     * squaredData on its first call and averages it through avgForSquaredData.
     */
    protected final AverageFCFunctionExt avgForSquaredData;
    protected IDataHolder squaredData;

    private final ArrayCreator parent;
    private final ExpressionState state;

    /**
     * Parent version the cached value belongs to; starting at Long.MIN_VALUE makes the first
     * computeAll call recompute for any larger parent version.
     */
    private long version = Long.MIN_VALUE;
    private double value = Double.NaN;

    public StandardDevFunction(ArrayCreator parent, ExpressionState state) {
        this.parent = parent;
        this.state = state;
        avgForData = new AverageFCFunctionExt(parent, state);
        avgForSquaredData = new AverageFCFunctionExt(parent, state);
    }

    /**
     * Rejects bad lengths through validateLength and returns NaN whenever the averaging helper's
     * mean is NaN, before reading any data.
     */
    public double compute(int curBar, int offset,
                          @FunctionParameterName("data") IDataHolder depend,
                          @DefaultIntValue(12) @FunctionParameterName("length") int length)
        throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);

        double avg = avgForData.compute(curBar, offset, depend, length);
        if (Double.isNaN(avg)) {
            return Double.NaN;
        }

        double val = 0.;
        // Walks offsets from offset-length+1 up to offset; with length 3 and offset 0 it reads
        // offsets -2, -1 and 0. Values 1, 2, 3 give mean 2, a squared sum of 2, and sqrt(2/3) ≈
        // 0.816.
        for (int v = length; v > 0; v--) {
            double diff = depend.takeValue2(curBar, offset - v + 1) - avg;
            val += diff * diff;
        }

        return Math.sqrt(val / length);
    }

    public double computeAll(int current_bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                             @FunctionParameterName("data") IDataHolder depend,
                             @DefaultIntValue(Integer.MAX_VALUE)
                             @FunctionParameterComment("all chart")
                             @FunctionParameterName("length") int length,
                             @DefaultIntValue(0) @FunctionParameterName("startDate") int date,
                             @DefaultIntValue(0) @FunctionParameterName("startTime") int time,
                             @TypeForRenderer(boolean.class)
                             @DefaultBooleanValue(false) @FunctionParameterName("extendToLeft") boolean extLeft,
                             @TypeForRenderer(boolean.class)
                             @DefaultBooleanValue(false) @FunctionParameterName("extendToRight") boolean extRight)
        throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);
        // A date of 0 means no start date and skips the format check; time is checked even when it
        // is 0.
        if (date != 0) {
            DateFunctions.assertYyyyMmDd(date);
        }
        DateFunctions.assertHHMM(time);

        int currentBar = state.shifter.getSecondaryIndex(current_bar, offset);
        int zeroBarIndex = state.shifter.getSecondaryIndex(parent.getFirstVisibleBar());
        int lastRealIndex = sdaa.getLastRealIndex();
        int lastBarIndex = state.shifter.getSecondaryIndex(lastRealIndex);

        // Integer.MIN_VALUE from the shifter marks an index it could not map; if any of the three
        // is unmappable the result is NaN.
        if (zeroBarIndex == Integer.MIN_VALUE || lastBarIndex == Integer.MIN_VALUE ||
            currentBar == Integer.MIN_VALUE) {
            return Double.NaN;
        }

        // When the first visible bar has a positive index, last counts from that bar; lastBarIndex
        // 150 and zeroBarIndex 50 give last 100.
        int last = lastBarIndex;
        if (zeroBarIndex > 0) {
            last -= zeroBarIndex;
        }

        int realLength = LinearRegressionFunction.getRealLength(length, date, time, sdaa, core);

        // Bars after last need extendToRight and bars at or before last - realLength need
        // extendToLeft. With last 100 and realLength 20, bars 81..100 are in range and bar 80
        // needs extendToLeft. Integer.MAX_VALUE means the whole chart, so the left test is
        // skipped.
        if (currentBar > last) {
            if (!extRight) {
                return Double.NaN;
            }
        } else if (realLength != Integer.MAX_VALUE && currentBar <= last - realLength) {
            if (!extLeft) {
                return Double.NaN;
            }
        }

        // Recomputes once per parent version at lastRealIndex, offset 0, with window min(last+1,
        // realLength). compute is virtual, so a subclass's formula is used here. When last is 0 or
        // less, NaN is cached.
        if (version < parent.getVersion()) {
            value = (last > 0) ? compute(lastRealIndex, 0, depend, Math.min(last + 1, realLength)) : Double.NaN;
            version = parent.getVersion();
        }

        return value;
    }

}
