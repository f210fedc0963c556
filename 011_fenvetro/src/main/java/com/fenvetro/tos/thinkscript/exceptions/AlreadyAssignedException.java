/*
 * Scripting error for a name assigned twice; the constructor puts the given variable name into the
 * %s of the localized template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class AlreadyAssignedException extends ScriptingException {

    public AlreadyAssignedException(String varName) {
        super(String.format(MSG_TEMPLATE, varName));
    }

    //--- Messages ---

    private static final String MSG_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.AlreadyAssignedException.MsgTemplate",
        "Already assigned: %s");
}
