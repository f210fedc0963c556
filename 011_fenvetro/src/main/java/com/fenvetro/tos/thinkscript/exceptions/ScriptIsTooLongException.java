/*
 * Reports a script over the allowed length, using fixed localized text. A declared
 * serialVersionUID keeps its serialized form stable.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ScriptIsTooLongException extends ScriptingException {
    private static final long serialVersionUID = 5418978978607946631L;
    
    public ScriptIsTooLongException() {
        super(MSG);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG = LocalizerHook.getString_u("toschart.thinkscript.exceptions.ScriptIsTooLongException.Msg",
            "Script is too long");
}
