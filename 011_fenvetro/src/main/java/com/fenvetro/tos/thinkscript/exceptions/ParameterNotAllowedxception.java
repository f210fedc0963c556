/*
 * Reports dynamic values used to initialize a function. The message names the function through its
 * script method name, taken from the given FunctionImpl.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;

public class ParameterNotAllowedxception extends ScriptingException {
    public ParameterNotAllowedxception(FunctionImpl functionRecord) {
        super(String.format(MSG_TEMPLATE, functionRecord.getScriptMethodName()));
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.ParameterNotAllowedxception.MsgTemplate",
            "Cannot access dynamic value for initialization of '%s'");
}
