/*
 * Reports an unknown function name through the localized "No such function: %s" template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class NoSuchFunctionException extends ScriptingException {

    /**
     * A fixed serialVersionUID keeps the serialized form compatible across recompiles.
     */
    private static final long serialVersionUID = 107323073465639735L;

    public NoSuchFunctionException(String studyName) {
        super(String.format(MSG_TEMPLATE, studyName));
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String MSG_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.exceptions.NoSuchFunctionException.MsgTemplate",
            "No such function: %s");
}
