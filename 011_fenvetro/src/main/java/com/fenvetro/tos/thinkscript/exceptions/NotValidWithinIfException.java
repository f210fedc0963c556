/*
 * Reports a construct used inside an IF/THEN/ELSE statement where it is not allowed, putting the
 * caller's text into the localized template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class NotValidWithinIfException extends ScriptingException {
    public NotValidWithinIfException(String msg) {
        super(String.format(MSG_TEMPLATE, msg));
    }


    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.NotValidWithinIfException.MsgTemplate",
            "Not allowed inside an 'IF/THEN/ELSE' statement: %s");
}
