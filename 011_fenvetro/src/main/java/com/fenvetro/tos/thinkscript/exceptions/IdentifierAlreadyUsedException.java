/*
 * Scripting error for an identifier used twice; the constructor fills the single %s of the
 * localized template with the given identifier name.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class IdentifierAlreadyUsedException extends ScriptingException {

    public IdentifierAlreadyUsedException(String identifierName) {
        super(String.format(MSG_TEMPLATE, identifierName));
    }

    //--- Messages ---

    private static final String MSG_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.IdentifierAlreadyUsedException.MsgTemplate",
        "Identifier Already Used: %s");
}
