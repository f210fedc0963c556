/*
 * Validates length and passes the request to an ExtremesFunction owned by this instance, fixing
 * its final argument at -1, so the value comes entirely from ExtremesFunction.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class LowestFunction {
    private final ExtremesFunction ext;

    public LowestFunction(ArrayCreator study, ExpressionState state) {
        ext = new ExtremesFunction(study, state);
    }

    public double computeLowest(
            int current_bar,
            int offset,
            @FunctionParameterName("data") IDataHolder depends,
            @FunctionParameterName("length") @DefaultIntValue(12) int length
    ) throws ThinkScriptArgumentException {
        // Validation runs before delegation, so an invalid length throws here before
        // ExtremesFunction is reached. The same ExtremesFunction instance serves every call, so
        // any state it keeps is shared across them.
        ThinkScriptArgumentException.validateLength(length);
        return ext.compute(current_bar, offset, depends, length, -1);
    }
}
