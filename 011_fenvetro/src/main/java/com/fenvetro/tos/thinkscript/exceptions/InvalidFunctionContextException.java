/*
 * Scripting error for a function called where it is not allowed. It can be built from a name and a
 * token, from a plain message, or from a function.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class InvalidFunctionContextException  extends ScriptingException {

    public InvalidFunctionContextException(String name, Token onObject) {
        // The positional template puts the name first and the token's string form second.
        super(String.format(TOKEN_MSG_TEMPLATE, name, onObject));
    }

    public InvalidFunctionContextException(String message) {
		super(message);
	}

	public InvalidFunctionContextException(FunctionImpl function) {
		// Puts the function's script method name into the branching template, so a null function
		// fails here with a NullPointerException.
		super(String.format(FUNCTION_MSG_TEMPLATE, function.getScriptMethodName()));
	}

    private static final String TOKEN_MSG_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.InvalidFunctionContextException.TokenMsgTemplate",
        "%1$s can not be called on %2$s");

    private static final String FUNCTION_MSG_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.InvalidFunctionContextException.FunctionMsgTemplate",
        "Can not be called within branching: %s");
}
