/*
 * Reports how many steps back from the current position the highest or lowest value of a
 * length-wide window lies: an index from 0 to length - 1, or NaN when the current value is
 * missing.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class MinMaxFunction {
    
    private MinMaxFunction() {}
    
    public static double getMaxValueOffset(int curBar, int offset, 
                                           @FunctionParameterName("data") IDataHolder depends,
                                           @FunctionParameterName("length") @DefaultIntValue(25) int length)
        throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);
        double upValue = Double.NEGATIVE_INFINITY;
        int upIndex = 0;

        // Only the current value is checked for NaN, and older NaN values fail every comparison
        // and are skipped.
        if (Double.isNaN(depends.takeValue2(curBar, offset))) {
            return Double.NaN;
        }

        for (int i = 0; i < length; i++) {
            double value = depends.takeValue2(curBar, offset - i);
            // Strict > keeps the most recent of equal maxima: values 5, 8, 8 at i = 0, 1, 2 return
            // 1.
            if (value > upValue) {
                upValue = value;
                upIndex = i;
            }
        }

        return upIndex;
    }

    public static double getMinValueOffset(int curBar, int offset, 
                                           @FunctionParameterName("data") IDataHolder depends,
                                           @FunctionParameterName("length") @DefaultIntValue(25) int length)
        throws ThinkScriptArgumentException {
        ThinkScriptArgumentException.validateLength(length);
        int downIndex = 0;

        if (Double.isNaN(depends.takeValue2(curBar, offset))) {
            return Double.NaN;
        }

        double downValue = Double.POSITIVE_INFINITY;
        for (int i = 0; i < length; i++) {
            double value = depends.takeValue2(curBar, offset - i);
            // Strict < likewise keeps the nearest of equal minima.
            if (value < downValue) {
                downValue = value;
                downIndex = i;
            }
        }

        return downIndex;
    }
}
