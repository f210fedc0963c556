/*
 * Computes a rolling standard error of a least-squares line fitted to the last length values. The
 * oldest value sits at x = 1 and the newest at x = length. Per bar it caches sum of y, sum of y²,
 * sum of x·y and the residual sum of squares. When the previous bar holds all four, the window
 * slides in constant time; otherwise the sums are rebuilt from scratch. The result is sqrt(SSE /
 * (length - 2)).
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

public class IncrementalStErrFunction {
    private static final String LENGTH_SHOULD_BE_MORE_THAN_TWO
        = LocalizerHook.getString_u("toschart.thinkscript.functions.IncrementalStErrFunction.LengthShouldBeMoreThanTwo",
        "length should be more than two");
    private final IData sumY;
    private final IData sumYY;
    private final IData sumXY;
    private final IData error;

    public IncrementalStErrFunction(ArrayCreator parent, ExpressionState state) {
        this.sumY = parent.createSuperArray("sumY", state);
        this.sumYY = parent.createSuperArray("sumYY", state);
        this.sumXY = parent.createSuperArray("sumXY", state);
        this.error = parent.createSuperArray("error", state);
    }

    private static boolean isPrecomputed(double prevY, double prevYY, double prevXY, double prevE) {
        return !Double.isNaN(prevY) && !Double.isNaN(prevYY) && !Double.isNaN(prevXY) && !Double.isNaN(prevE);
    }

    /**
     * Solves slope alpha and intercept beta from the normal equations, then expands Σ(y − αx − β)²
     * using only the sums. Example: y = 1, 3, 2 gives alpha 0.5, beta 1 and SSE 1.5, matching
     * residuals −0.5, 1, −0.5.
     */
    private static double computeSumError(double n, double sumX, double sumXX, double sumXY, double sumY, double sumYY) {
        double delta = n * sumXX - sumX * sumX;
        double alpha = n * sumXY - sumX * sumY;
        double beta = sumY * sumXX - sumX * sumXY;
        // Division happens only when delta is clear of zero.
        if (Math.abs(delta) > EPSILON) {
            alpha /= delta;
            beta /= delta;
        }
        return sumYY - 2 * (alpha * sumXY + beta * sumY - alpha * beta * sumX)
            + alpha * alpha * sumXX + beta * beta * n;

    }

    public double compute(
        int curBar, int offset,
        @FunctionParameterName("data") IDataHolder depend,
        @FunctionParameterName("length") @DefaultIntValue(12) int length
    ) throws ThinkScriptArgumentException {

        if (length < 3)
            throw new ThinkScriptArgumentException(LENGTH_SHOULD_BE_MORE_THAN_TWO);

        double sumErr = error.takeValue2(curBar, offset);
        // A cached error counts only if it is not NaN and its magnitude exceeds EPSILON, so a
        // cached error of zero is recomputed.
        if (!Double.isNaN(sumErr) && Math.abs(sumErr) > EPSILON)
            return Math.sqrt(sumErr / (length - 2));

        double prevY = sumY.takeValue2(curBar, offset - 1);
        double prevYY = sumYY.takeValue2(curBar, offset - 1);
        double prevXY = sumXY.takeValue2(curBar, offset - 1);
        double prevE = error.takeValue2(curBar, offset - 1);

        double newY, newYY, newXY, newE = 0.0;
        if (!isPrecomputed(prevY, prevYY, prevXY, prevE)) {
            //
            // First time call (no previous data available)
            //
            int n = 1;
            // The first pass starts with the oldest value at x = 1, so its x·y equals y. A NaN
            // oldest value stops the pass at once and fills every sum with NaN.
            newY = depend.takeValue2(curBar, offset - length + 1);
            newYY = newY * newY;
            newXY = newY;

            for (int bar = length - 2; bar >= 0; bar--) {
                if (Double.isNaN(newY)) {
                    newYY = newXY = newE = Double.NaN;
                    break;
                }
                n++;
                double y = depend.takeValue2(curBar, offset - bar);
                double x = (double)n;
                // Closed forms for Σx and Σx² over x = 1..n. The product n(n+1) is always even, so
                // the integer division is exact. Example: n = 3 gives 6 and 14.
                double newX = (double)(n * (n + 1) / 2);
                double newXX = (double) n * (n + 1) * (2 * n + 1) / 6;
                newY += y;
                newYY += y * y;
                newXY += x * y;
                // Recomputed each step, but only the value from the final step, with n = length,
                // is stored.
                newE = computeSumError(n, newX, newXX, newXY, newY, newYY);
            }
        } else {
            //
            // Recursive computation from precalculated results
            //
            double y1 = depend.takeValue2(curBar, offset - length);
            double y = depend.takeValue2(curBar, offset);
            double n = (double)length;
            double newX = (double)(length * (length + 1) / 2);
            double newXX = (double) length * (length + 1) * (2 * length + 1) / 6;
            newY = prevY - y1 + y;
            newYY = prevYY - y1 * y1 + y * y;
            // Dropping the oldest value shifts every remaining x down by one, which subtracts the
            // previous Σy from Σxy. The new value then enters at x = length.
            newXY = prevXY - prevY + n * y;
            newE = computeSumError(n, newX, newXX, newXY, newY, newYY);
        }
        sumY.assignValue2(curBar, offset, newY);
        sumYY.assignValue2(curBar, offset, newYY);
        sumXY.assignValue2(curBar, offset, newXY);
        // Small negative rounding error is clamped to zero before caching, so sqrt below never
        // sees it.
        if (Math.abs(newE) < EPSILON && newE < 0.0) newE = 0.0;
        error.assignValue2(curBar, offset, newE);
        // The fitted slope and intercept take two degrees of freedom, which is why length must
        // exceed two.
        return Math.sqrt(newE / (length - 2));
    }

    /**
     * Computes a number that, when added to 0.5, will produce a number that's slightly
     * bigger than it. This number is called an ulp of a double. This number is half of an ulp of 1,
     * but the definition follows the one in JavaDoc (it may seem 2 times smaller).
     *
     * Returns double: 1.1102230246251565E-16
     */
    private static final double EPSILON = Math.ulp(0.5);
}
