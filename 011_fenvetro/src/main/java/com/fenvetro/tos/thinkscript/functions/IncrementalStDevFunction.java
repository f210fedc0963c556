/*
 * Computes a rolling population standard deviation over the last length bars, caching per bar the
 * window mean and the sum of squared deviations in two arrays. When the previous bar's pair is
 * cached, the window slides by one value. Otherwise Welford's method rebuilds both from the whole
 * window. Results read back from the cache skip all work.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IData;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class IncrementalStDevFunction {
    private final IData mean;
    private final IData sum;

    public IncrementalStDevFunction(ArrayCreator parent, ExpressionState state) {
        this.mean = parent.createSuperArray("mean", state);
        this.sum = parent.createSuperArray("sum", state);
    }

    public double compute(
        int curBar, int offset,
        @FunctionParameterName("data") IDataHolder depend,
        @FunctionParameterName("length") @DefaultIntValue(12) int length
    ) throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);

        // A one-value window has zero deviation; this also keeps the division by length - 1 below
        // from hitting zero.
        if (length == 1)
            return 0;

        // A stored sum for this exact bar means the work is already done.
        double result = sum.takeValue2(curBar, offset);
        if (!Double.isNaN(result))
            return Math.sqrt(Math.abs(result / length));

        double prevM = mean.takeValue2(curBar, offset - 1);
        double prevS = sum.takeValue2(curBar, offset - 1);

        double newM, newS;
        if (Double.isNaN(prevM) || Double.isNaN(prevS)) {
            // First time call (no previous data available)
            // Welford's online algorithm for mean and variance
            int m_n = 1;
            // Welford pass from oldest to newest. For values 1, 2, 3 the mean goes 1, 1.5, 2 and
            // the sum goes 0, 0.5, 2, giving sqrt(2/3) ≈ 0.816. A NaN value makes the mean NaN, so
            // the sum ends as NaN too.
            newM = depend.takeValue2(curBar, offset - length + 1);
            newS = 0;
            for (int bar = length - 2; bar >= 0; bar--) {
                if (Double.isNaN(newM)) {
                    newS = Double.NaN;
                    break;
                }
                m_n++;
                double x = depend.takeValue2(curBar, offset - bar);
                double m_newM = newM + (x - newM) / m_n;
                double m_newS = newS + (x - newM) * (x - m_newM);
                newM = m_newM;
                newS = m_newS;
            }
        } else {
            // Recursive computation from precalculated results:
            // remove the oldest value from the window and add the current one
            double x = depend.takeValue2(curBar, offset - length);
            // Undo the oldest value x: with window 1, 2, 3 (mean 2, sum 2) and x = 1, the old mean
            // becomes 2.5 and the old sum 0.5. Adding 4 then gives mean 3 and sum 2, the stats of
            // 2, 3, 4.
            double oldM = (length * prevM - x) / (length - 1);
            double oldS = prevS - (x - oldM) * (x - prevM);

            double value = depend.takeValue2(curBar, offset);
            newM = oldM + (value - oldM) / length;
            newS = oldS + (value - oldM) * (value - newM);
        }
        mean.assignValue2(curBar, offset, newM);
        sum.assignValue2(curBar, offset, newS);
        // abs absorbs small negative rounding in the sum so sqrt never yields NaN.
        return Math.sqrt(Math.abs(newS / length));
    }

}
