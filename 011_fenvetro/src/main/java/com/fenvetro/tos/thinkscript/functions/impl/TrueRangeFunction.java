/*
 * Computes a true range value from high, low and close series for the bar addressed by curBar and
 * offset.
 */
package com.fenvetro.tos.thinkscript.functions.impl;

import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class TrueRangeFunction {

    private TrueRangeFunction() {
    }

    public static double compute(
    		int curBar, int offset,
            @FunctionParameterName("high")IDataHolder high,
            @FunctionParameterName("close")IDataHolder close,
            @FunctionParameterName("low")IDataHolder low
    ) throws ThinkScriptArgumentException {
        // Close is read at offset - 1, while high and low are read at offset; for high 10, low 8
        // and that close 11, the result is max(11, 10) - min(11, 8) = 3.
        return Math.max(close.takeValue2(curBar, offset - 1), high.takeValue2(curBar, offset)) -
                Math.min(close.takeValue2(curBar, offset - 1), low.takeValue2(curBar, offset));
    }
}
