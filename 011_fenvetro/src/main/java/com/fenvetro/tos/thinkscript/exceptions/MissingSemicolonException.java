/*
 * Reports a missing semicolon, using text looked up through LocalizerHook with the given English
 * fallback.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class MissingSemicolonException extends ScriptingException {
    public MissingSemicolonException() {
        super(MSG);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG = LocalizerHook.getString_u("toschart.thinkscript.exceptions.MissingSemicolonException.Msg",
            "Syntax error: Semicolon expected");
}
