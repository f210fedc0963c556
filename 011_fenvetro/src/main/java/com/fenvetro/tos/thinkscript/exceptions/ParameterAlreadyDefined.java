/*
 * Reports a duplicate parameter definition by putting its name into the localized "Parameter
 * already defined: %s" template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ParameterAlreadyDefined extends ScriptingException {
    public ParameterAlreadyDefined(String name) {
        super(String.format(MSG_TEMPLATE, name));
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.ParameterAlreadyDefined.MsgTemplate",
            "Parameter already defined: %s");
}
