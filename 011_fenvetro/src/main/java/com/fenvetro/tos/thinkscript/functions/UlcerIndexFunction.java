/*
 * Computes a drawdown index over the last len values. It walks from oldest to newest with a
 * running peak, squares each rounded percentage drop below that peak, and returns the square root
 * of the summed squares over len. For len 3 and values 100, 90, 95, the drops 10 and 5 give
 * sqrt(125 / 3), about 6.45.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class UlcerIndexFunction {

    private UlcerIndexFunction() {}

    public static double compute(int currentBar, int offset, @FunctionParameterName("data") IDataHolder depend,
        @FunctionParameterName("length") @DefaultIntValue(14) int len) throws ThinkScriptArgumentException
    {
        ThinkScriptArgumentException.validateLength(len);

        double sumSqr = 0;
        // The oldest value of the window seeds the peak; NaN there means there is not enough
        // history.
        double prevLength = depend.takeValue2(currentBar, offset - len + 1);
        if (Double.isNaN(prevLength)) {
            return Double.NaN;
        }
        for (int i = len - 2; i >= 0; i--) {
            double v = depend.takeValue2(currentBar, offset - i);
            if (Double.isNaN(v)) {
                return Double.NaN;
            }
            // The peak only moves up, and a zero peak is replaced so the division below never
            // divides by zero.
            if (prevLength <= v || prevLength == 0) {
                prevLength = v;
                continue;
            }
            double value = round100((prevLength - v) / prevLength * 100);
            sumSqr += value * value;
        }
        // The divisor is len, though the loop yields at most len - 1 drops.
        return Math.sqrt(sumSqr / len);

    }

    private static double round100(double v) {
        // Rounds to two decimals: 3.14159 becomes 314 and then 3.14.
        return Math.round(v * 100) / 100d;
    }

}
