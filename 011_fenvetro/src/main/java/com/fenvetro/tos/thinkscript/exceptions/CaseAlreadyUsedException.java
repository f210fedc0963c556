/*
 * Scripting error for a repeated case value in a switch; the given case text fills the %s of the
 * localized template passed to String.format.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class CaseAlreadyUsedException extends ScriptingException {

    public CaseAlreadyUsedException(String caseValue) {
        super(String.format(MSG_TEMPLATE, caseValue));
    }

    //--- Messages ---

    private static final String MSG_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.CaseAlreadyUsedException.MsgTemplate",
        "This case (%s) was described earlier in this switch");

}
