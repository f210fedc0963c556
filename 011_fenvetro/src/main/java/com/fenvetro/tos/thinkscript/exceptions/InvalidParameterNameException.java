/*
 * Scripting error for a bad parameter; the given text fills the %s of the localized template, so
 * the message reads "Invalid Parameter: " followed by that text.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class InvalidParameterNameException extends ScriptingException {

    public InvalidParameterNameException(String message) {
        super(String.format(MSG_TEMPLATE, message));
    }

    //--- Messages ---

    private static final String MSG_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.InvalidParameterNameException.MsgTemplate",
        "Invalid Parameter: %s");

}
