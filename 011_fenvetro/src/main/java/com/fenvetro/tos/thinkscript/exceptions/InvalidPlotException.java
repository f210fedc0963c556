/*
 * Scripting error that forwards the given message text to ScriptingException.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class InvalidPlotException extends ScriptingException {
    public InvalidPlotException(String s) {
        super(s);
    }
}
