/*
 * Computes the mean absolute deviation of data over the last length bars, measured around the
 * value AverageFCFunctionExt gives for the same window.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class LinearDevFunction {
    private final AverageFCFunctionExt avg;

    public LinearDevFunction(ArrayCreator parent, ExpressionState state) {
        avg = new AverageFCFunctionExt(parent, state);
    }

    public double compute(
            int current_bar,
            int offset,
            @FunctionParameterName("data") IDataHolder depend,
            @FunctionParameterName("length") @DefaultIntValue(12) int length)
            throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);

        double avg = this.avg.compute(current_bar, offset, depend, length);
        double sum = 0;
        // Visits offsets from offset-(length-1) through offset, the window the average covered. If
        // the average is 2 for values 1, 2, 3 with length 3, the sum is 1+0+1 = 2 and the result
        // is 2/3.
        for (int v = length - 1; v >= 0; --v) {
            sum += Math.abs(depend.takeValue2(current_bar, offset - v) - avg);
        }
        return sum / length;
    }
}
