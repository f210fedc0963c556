/*
 * Scripting error for a parameter name that does not exist, with the offending token's image put
 * into a localized message template.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class NoSuchParameterException extends ScriptingException {

    public NoSuchParameterException(Token s) {
        super(String.format(MSG_TEMPLATE, s.image));
    }

    /**
     * Initialised at class load, before any constructor runs; the second argument is the default
     * English text and String.format fills %s with the token image.
     */
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u
            ("toschart.thinkscript.exceptions.NoSuchParameterException.MsgTemplate",
                    "No such parameter: %s");
}
