/*
 * Reports a variable that never gets a value, putting its name into a localized template. Unlike
 * its siblings, it exposes that template publicly.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ShouldBeAssignedException extends ScriptingException {

    public ShouldBeAssignedException(String variable) {
        super(String.format(MESSAGE, variable));
    }

    public static final String MESSAGE = LocalizerHook.getString_u("toschart.toschart.thinkscript.exceptions.ShouldBeAssignedException.MsgTemplate",
            "Value never assigned to %s");

}
