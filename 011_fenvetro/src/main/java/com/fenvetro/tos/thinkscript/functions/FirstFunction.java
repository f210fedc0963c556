/*
 * Reads a series at the first visible bar reported by the ArrayCreator, falling back to bar 0 when
 * that bar number is negative.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

@SuppressWarnings("unused")
public class FirstFunction {
    private final ArrayCreator array;

    public FirstFunction(ArrayCreator array, ExpressionState state) {
        this.array = array;
    }

    public double compute(@FunctionParameterName("data") IDataHolder data) throws ThinkScriptArgumentException {
        return data.takeValue(Math.max(0, array.getFirstVisibleBar()));
    }
}
