/*
 * Reports an unknown variable name through the localized "No such variable: %s" template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class NoSuchVariableException extends ScriptingException {
    public NoSuchVariableException(String studyName) {
        super(String.format(MSG_TEMPLATE, studyName));
    }

    /**
     * The factory's declared return type is the base ScriptingException, so callers get it as a
     * general script error.
     */
    public static ScriptingException noSuchVariable(String variable) {
        return new NoSuchVariableException(variable);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.NoSuchVariableException.MsgTemplate",
            "No such variable: %s");

}
