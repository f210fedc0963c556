/*
 * Reports a parameter that is set twice, putting its name into the localized "Parameter already
 * set: %s" template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ParamAlreadyDefinedException extends ScriptingException {

    public ParamAlreadyDefinedException(String paramName) {
        super(String.format(MSG_TEMPLATE, paramName));
    }


    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.ParamAlreadyDefinedException.MsgTemplate",
            "Parameter already set: %s");
}
