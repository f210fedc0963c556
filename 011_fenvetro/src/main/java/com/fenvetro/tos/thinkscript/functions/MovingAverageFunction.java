/*
 * Computes a moving average of a data series for the average type given at call time, delegating
 * to a simple, weighted, Wilders, exponential or Hull calculator. Calculators are created by init
 * on first use and replaced whenever a different type arrives, so calls with the same type reuse
 * them. The static helpers report, per type, the history, future offset and prefetch the average
 * needs, using PastOffsetMethods. Hull combines three weighted averages through an inner data
 * source.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.CalculatingDataSource;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class MovingAverageFunction {
    private final static String WRONG_AVERAGE_TYPE = LocalizerHook.getString_u("toschart.thinkscript.functions.MovingAverageFunction.WrongAverageType",
            "Wrong average type: %s.");

    /**
     * Index of averageType parameter
     */
    public final static int TYPE_PARAM_INDEX = 0;

    /**
     * Length index
     */
    public final static int LENGTH_PARAM_INDEX = 2;

    private final ArrayCreator study;
    private final ExpressionState state;

    private Object movingAverageFunction;
    private AverageType lastUsedAverageType;

    private WAverageFunction hullWmaHalf;
    private WAverageFunction hullWmaFull;
    private WAverageFunction hullWmaSqrt;

    private HullValue hullValue;

    public MovingAverageFunction(ArrayCreator study, ExpressionState state) {
        this.study = study;
        this.state = state;
    }

    /**
     * Bars of history needed: length minus one for simple, weighted and Wilders; Hull adds the
     * window of its final weighted average, so length 16 gives 15 + (4 - 1) = 18. Exponential and
     * unknown ids give 0.
     */
    public static int movingAveragePastOffset(int averageType, int length) {
        AverageType type = AverageType.findById(averageType);
        if (type == null) {
            return 0;
        }

        switch (type) {
        case SIMPLE:
        case WEIGHTED:
        case WILDERS:
            return PastOffsetMethods.dec(length);
        case HULL:
            return PastOffsetMethods.dec(length) + PastOffsetMethods.dec(calcHullSqrtLength(length));
        default:
            return 0;
        }
    }

    /**
     * Simple, weighted and Hull report length minus one, e.g. 11 for length 12; Wilders,
     * exponential and unknown ids give 0.
     */
    public static int movingAverageFutureOffset(int averageType, int length) {
        AverageType type = AverageType.findById(averageType);
        if (type == null) {
            return 0;
        }

        switch (type) {
        case SIMPLE:
        case WEIGHTED:
        case HULL:
            return PastOffsetMethods.dec(length);
        default:
            return 0;
        }
    }

    /**
     * Warm-up bars for the recursive averages: Wilders needs 8 * length and exponential 4 *
     * length, so length 10 gives 80 or 40; other types need none.
     */
    public static int movingAveragePrefetch(int averageType, int length) {
        AverageType type = AverageType.findById(averageType);
        if (type == null) {
            return 0;
        }

        switch (type) {
        case WILDERS:
            return PastOffsetMethods.wildersAveragePrefetch(length);
        case EXPONENTIAL:
            return PastOffsetMethods.expAveragePrefetch(length);
        default:
            return 0;
        }
    }

    public double compute(int curBar, int offset,
                          @FunctionParameterName("averageType") @DefaultThinkScriptConstantValue(family = "AverageType", name = "Simple") int averageTypeId,
                          @FunctionParameterName("data") IDataHolder data,
                          @FunctionParameterName("length") @DefaultIntValue(12) int length
    ) throws ThinkScriptArgumentException {
        // An unknown type id fails with the localized message rather than returning NaN.
        AverageType averageType = AverageType.findById(averageTypeId);
        if (averageType == null) {
            throw new ThinkScriptArgumentException(String.format(WRONG_AVERAGE_TYPE, averageTypeId));
        }

        // Only a type change rebuilds the calculators; a new length or data series alone keeps
        // them, and Hull receives its current data and length through calcHull instead.
        if (movingAverageFunction == null || lastUsedAverageType != averageType) {
            init(averageType, data, length);
        }

        switch (averageType) {
        case SIMPLE:
            // Each cast matches the class init created for the same type, which
            // lastUsedAverageType keeps in step.
            return ((AverageFCFunctionExt) movingAverageFunction).compute(curBar, offset, data, length);
        case WEIGHTED:
            return ((WAverageFunction) movingAverageFunction).compute(curBar, offset, data, length);
        case WILDERS:
            return ((WildersAverageFunction) movingAverageFunction).compute(curBar, offset, data, length);
        case HULL:
            return calcHull(curBar, offset, data, length);
        case EXPONENTIAL:
            return ((XAverageFunction) movingAverageFunction).ExpAverage(curBar, offset, data, length);
        default:
            return Double.NaN;
        }
    }

    /**
     * Points the Hull source at this call's data and length first, then smooths it with a weighted
     * average over ceil(sqrt(length)) bars; length 16 means weighted averages of 8 and 16 bars,
     * then one of 4.
     */
    private double calcHull(int curBar, int offset, IDataHolder data, int length) throws ThinkScriptArgumentException {
        hullValue.setValues(data, length);
        return hullWmaSqrt.compute(curBar, offset, hullValue, calcHullSqrtLength(length));
    }

    /**
     * Rounds the square root up, so length 10 gives ceil(3.16) = 4.
     */
    private static int calcHullSqrtLength(int length) {
        return (int) MathFunctions.ceil(MathFunctions.sqrt(length));
    }

    /**
     * The type is recorded first so compute's switch and casts agree with what is built; Hull gets
     * three separate weighted averages plus the source that combines two of them.
     */
    private void init(AverageType averageType, IDataHolder averageData, int length) {
        lastUsedAverageType = averageType;
        switch (averageType) {
        case SIMPLE:
            movingAverageFunction = new AverageFCFunctionExt(study, state);
            break;
        case WEIGHTED:
            movingAverageFunction = new WAverageFunction(study, state);
            break;
        case WILDERS:
            movingAverageFunction = new WildersAverageFunction(study, state);
            break;
        case HULL:
            movingAverageFunction = new WAverageFunction(study, state);
            hullWmaHalf = new WAverageFunction(study, state);
            hullWmaFull = new WAverageFunction(study, state);
            hullValue = new HullValue(averageData, length);
            hullWmaSqrt = new WAverageFunction(study, state);
            break;
        case EXPONENTIAL:
            movingAverageFunction = new XAverageFunction(study, state);
            break;
        }
    }

    private class HullValue extends CalculatingDataSource {
        private IDataHolder data;
        private int length;

        private HullValue(IDataHolder data, int length) {
            this.data = data;
            this.length = length;
        }

        private void setValues(IDataHolder data, int length) {
            this.data = data;
            this.length = length;
        }

        @Override
        public double doCalc(int curBar, int offset) throws ThinkScriptArgumentException {
            // Casting to double before dividing keeps the rounding up, so length 9 gives 5 rather
            // than the 4 of integer division.
            int halfLength = (int) MathFunctions.ceil((double) length / 2);
            // Twice the half-length weighted average minus the full-length one, the series the
            // final weighted average smooths.
            return 2 * hullWmaHalf.compute(curBar, offset, data, halfLength) - hullWmaFull.compute(curBar, offset, data, length);
        }
    }
}
