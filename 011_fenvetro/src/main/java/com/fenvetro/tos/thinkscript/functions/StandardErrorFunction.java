/*
 * Computes a standard error around a linear trend over a trailing window, reusing the averaging
 * helpers inherited from StandardDevFunction and adding a weighted average. It takes the plain
 * mean, the weighted mean and the mean of squared values over the same window and combines them in
 * closed form, without looping over the data. Because it overrides compute, the inherited
 * computeAll also yields this statistic.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class StandardErrorFunction extends StandardDevFunction {
    // ==================== private static constants ====================

    private static final String LENGTH_MUST_BE_GREATER_THAN_TWO =
            LocalizerHook.getString_u("toschart.thinkscript.functions.StandardErrorFunction.LengthMustBeGreaterThanTwo",
                    "Length value must be greater than 2.");

    // ==================== private instance fields ====================

    private final WAverageFunction weightedAverageFunction;

    // ==================== constructor ====================

    public StandardErrorFunction(ArrayCreator parent, ExpressionState state) {
        super(parent, state);
        weightedAverageFunction = new WAverageFunction(parent, state);
    }

    // ==================== public methods ====================

    @Override
    public double compute(int curBar, int offset,
                          @FunctionParameterName("data") IDataHolder depend,
                          @DefaultIntValue(12)
                          @FunctionParameterName("length") int length)
        throws ThinkScriptArgumentException {
        // At least three bars are required because the final scale divides by length - 2; a length
        // of 2 would divide by zero.
        if (length < 3) {
            throw new ThinkScriptArgumentException(LENGTH_MUST_BE_GREATER_THAN_TWO);
        }

        // The squared-series view is built from the depend passed on the first call and is kept
        // for every later call on this instance.
        if (squaredData == null) {
            squaredData = TransformedDataHolder.createSquareTransformer(depend);
        }

        // None of the three averages is checked, so a NaN from any of them makes the result NaN.
        // avgSqr - avg*avg is the population variance of the window.
        double avg = avgForData.compute(curBar, offset, depend, length);
        double wAvg = weightedAverageFunction.compute(curBar, offset, depend, length);
        // Length 12 gives factors 3*13/11 ≈ 3.545 and 12/10 = 1.2; length 3 gives 3*4/2 = 6 and
        // 3/1 = 3. If rounding leaves the bracket negative, Math.sqrt returns NaN.
        double avgSqr = avgForSquaredData.compute(curBar, offset, squaredData, length);

        // variance of the data minus the part explained by the linear regression line, scaled by n / (n - 2)
        return Math.sqrt((avgSqr - avg * avg - (wAvg - avg) * (wAvg - avg) * 3. * (length + 1) / (length - 1))
                * length / (length - 2));
    }
}
