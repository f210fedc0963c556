/*
 * Reports an unknown study name by putting it into the localized "No such study: %s" template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class NoSuchStudyException extends ScriptingException {

    public NoSuchStudyException(String studyName) {
        super(String.format(MSG_TEMPLATE, studyName));
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.NoSuchStudyException.MsgTemplate",
            "No such study: %s");
}
