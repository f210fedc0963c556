/*
 * Reports a wrong argument count for a function call. The expected count and name come from the
 * FunctionImpl and the found count from the caller.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;

public class ParamCountException extends ScriptingException {
    public ParamCountException(FunctionImpl function, int paramsCount) {
        // Arguments go in template order: expected count, found count, then name. Example: 2, 3
        // and "avg" give "2 params expected but 3 found while calling avg".
        super(String.format(MSG_TEMPLATE, function.getExpectedParamCount(), paramsCount, function.getScriptMethodName()));
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.ParamCountException.MsgTemplate",
            "%1$d params expected but %2$d found while calling %3$s");
}
