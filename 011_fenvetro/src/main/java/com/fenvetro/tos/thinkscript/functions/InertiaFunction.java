/*
 * Combines two moving averages of the same series and window into one value, three times the
 * WAverageFunction result minus twice the AverageFCFunctionExt result. Both helpers are built from
 * the same array creator and expression state.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class InertiaFunction {
    private final WAverageFunction wAvgFunction;
    private final AverageFCFunctionExt avgFunction;

    public InertiaFunction(ArrayCreator parent, ExpressionState state) {
        this.wAvgFunction = new WAverageFunction(parent, state);
        this.avgFunction = new AverageFCFunctionExt(parent, state);
    }

    public double inertia(int curBar, int offset,
                            @FunctionParameterName("data") IDataHolder depends,
                            @FunctionParameterName("length") int length) throws ThinkScriptArgumentException {
        // Length is validated once here, before either helper runs; unlike the other functions,
        // there is no default length.
        ThinkScriptArgumentException.validateLength(length);
        // Example: if the helpers return 10 and 9, the result is 30 − 18 = 12.
        return 3 * wAvgFunction.compute(curBar, offset, depends, length) -
                2 * avgFunction.compute(curBar, offset, depends, length);
    }
}
