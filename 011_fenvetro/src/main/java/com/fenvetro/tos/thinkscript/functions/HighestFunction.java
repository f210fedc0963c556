/*
 * Computes the highest value of a data series over a window of bars ending at the requested bar
 * and offset, by passing the series and window to an ExtremesFunction built from the same array
 * creator and expression state.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class HighestFunction {
    private final ExtremesFunction ext;

    public HighestFunction(ArrayCreator study, ExpressionState state) {
        ext = new ExtremesFunction(study, state);
    }

    public double computeHighest(int current_bar, int offset, @FunctionParameterName("data") IDataHolder depend,
                         @FunctionParameterName("length") @DefaultIntValue(12) int length)
        throws ThinkScriptArgumentException {
        // Rejects a bad window length before any values are read or cached; length defaults to 12
        // when the script gives none.
        ThinkScriptArgumentException.validateLength(length);
        // The final argument 1 is passed unchanged to the shared extremes computation.
        return ext.compute(current_bar, offset, depend, length, 1);
    }
}
