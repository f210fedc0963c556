/*
 * Scripting error for an invalid statement, with a shorter alert message when the statement is a
 * plot.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.localizer.LocalizerHook;

public class IllegalStatementException extends ScriptingException {

    public IllegalStatementException(String message) {
        super(String.format(MSG_TEMPLATE, message));
        // True only for the exact, case-sensitive text "plot"; a null message gives false.
        beingPlot  = "plot".equals(message);
    }

    @Override
    public String getAlertMessage() {
        // For a plot, the alert leaves out the statement text; otherwise the superclass decides.
        return beingPlot ? MSG : super.getAlertMessage();
    }

    private static final long serialVersionUID = -9023683213702761129L;

    private static final String MSG_TEMPLATE = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.IllegalStatementException.MsgTemplate",
        "Invalid statement: %s");

    private static final String MSG = LocalizerHook.getString_u(
        "toschart.thinkscript.exceptions.IllegalStatementException.Msg",
        "Invalid statement");

    private final boolean beingPlot;

}
