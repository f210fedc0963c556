/*
 * Reports an unknown constant by putting the caller's reference into a localized "No such
 * constant: %s" template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class NoSuchConstantException extends ScriptingException {
    public NoSuchConstantException(String constRef) {
        super(String.format(MSG_TEMPLATE, constRef));
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.NoSuchConstantException.MsgTemplate",
            "No such constant: %s");
}
