/*
 * Scripting error with a fixed localized message saying that a double equal sign was expected.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class InvalidAssignmentException extends ScriptingException {

    public InvalidAssignmentException() {
        super(MSG);
    }

    //--- Messages ---

    private static final String MSG = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.InvalidAssignmentException.Msg",
        "Syntax error: A double equal sign == expected");
}
