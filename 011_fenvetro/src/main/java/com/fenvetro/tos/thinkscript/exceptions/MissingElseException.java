/*
 * Reports a missing 'else' block, using text looked up by key through LocalizerHook with the
 * English string as fallback.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class MissingElseException extends ScriptingException {
    public MissingElseException() {
        super(MSG);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG = LocalizerHook.getString_u("toschart.thinkscript.exceptions.MissingElseException.Msg",
            "Syntax error: An 'else' block expected");

}
