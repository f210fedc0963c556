/*
 * Weighted moving average over length values, where the newest gets weight length and the oldest
 * weight 1. The weighted sum, called the nominator, is divided by length(length + 1)/2. Nominators
 * are cached per bar. When the previous bar's nominator exists, the new one is derived from it;
 * otherwise weightedSum computes it directly.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

/**
 * Weighted moving average.
 */
public class WAverageFunction {
    /**
     * <p>
     * Operation:
     *        WAVG = (n * p[i] + (n - 1) * p[i-1] + ... + 1 * p[i-n+1]) / (n(n + 1) / 2)
     * <p>
     * The nominator is cached per bar and updated incrementally from the previous one.
     */

    private final SummationFCFunction sumFunction;
    /**
     * A NaN cell is treated as not yet computed, so a stored NaN is recomputed on the next call.
     */
    private final IData nominatorCache;

    public WAverageFunction(ArrayCreator study, ExpressionState state) {
        super();
        // Supplies the plain sum of the previous window for the incremental update.
        sumFunction = new SummationFCFunction(study, state);
        nominatorCache = study.createSuperArray("WAverage", state);
    }

    public double compute(int curbar, int offset,
        @FunctionParameterName("data") IDataHolder depend,
        @FunctionParameterName("length") @DefaultIntValue(9) int length)
        throws ThinkScriptArgumentException
    {
        ThinkScriptArgumentException.validateLength(length);

        double nominator;

        // reuse the cached nominator if it was already calculated
        if (!Double.isNaN(nominatorCache.takeValue2(curbar, offset))) {
            nominator = nominatorCache.takeValue2(curbar, offset);
        } else {
            // Subtracting the previous window's plain sum lowers every weight by one and drops the
            // oldest value, then length times the new value is added. Example: length 3 with
            // values 1, 2, 3 gives 14, and a new value 4 gives 14 - 6 + 12 = 20.
            double prevNominator = nominatorCache.takeValue2(curbar, offset - 1);
            if (!Double.isNaN(prevNominator)) {
                nominator = prevNominator
                    - sumFunction.compute(curbar, offset - 1, depend, length)
                    + (length * depend.takeValue2(curbar, offset));
            } else {
                nominator = weightedSum(curbar, offset, depend, length);
            }
            nominatorCache.assignValue2(curbar, offset, nominator);
        }

        // The weights 1 to length add up to this, e.g. length 9 gives 45.
        int cumWt = (length + 1) * length / 2;
        return nominator / cumWt;
    }

    private static double weightedSum(int curbar, int offset, IDataHolder depend, int length)
        throws ThinkScriptArgumentException
    {
        // Only the oldest value is checked; if it is NaN the whole sum is NaN.
        double oldest = depend.takeValue2(curbar, offset - length + 1);

        if (Double.isNaN(oldest)) {
            return Double.NaN;
        }

        double wtdSum = 0;
        for (int v = 0; v < length; v++) {
            // v = 0 is the newest value, weighted length; v = length - 1 is the oldest, weighted
            // 1.
            wtdSum += ((length - v) * depend.takeValue2(curbar, offset - v));
        }
        return wtdSum;
    }
}
