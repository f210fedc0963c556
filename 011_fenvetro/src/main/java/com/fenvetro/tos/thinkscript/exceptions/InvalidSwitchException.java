/*
 * Scripting error for a switch, with the caller's message passed through unchanged.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class InvalidSwitchException extends ScriptingException {
    public InvalidSwitchException(String str) {
        super(str);
    }
}
