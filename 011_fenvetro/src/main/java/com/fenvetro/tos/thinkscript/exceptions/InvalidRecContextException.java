/*
 * Scripting error saying that recs are not used inside a function call; the %s of the template
 * gets the function object's string form, not its script method name.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;

public class InvalidRecContextException extends ScriptingException {
    public InvalidRecContextException(FunctionImpl function) {
        super(String.format(MSG_TEMPLATE, function));
    }

    private static final String MSG_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.InvalidRecContextException.MsgTemplate",
        "recs are not used inside %s call");
}
