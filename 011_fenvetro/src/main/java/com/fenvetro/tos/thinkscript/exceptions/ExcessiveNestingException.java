/*
 * Scripting error with a fixed localized message reporting excessive nesting.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ExcessiveNestingException extends ScriptingException {

    public ExcessiveNestingException() {
        super(MSG);
    }

    /**
     * Fixed serialization version for this exception class.
     */
    private static final long serialVersionUID = -6331023808532100398L;

    //--- Messages ---

    private static final String MSG = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.ExcessiveNestingException.Msg",
        "Excessive nesting");
}
