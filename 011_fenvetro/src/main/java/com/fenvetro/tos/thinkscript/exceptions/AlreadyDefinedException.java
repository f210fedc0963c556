/*
 * Scripting error that passes a caller-supplied message unchanged to ScriptingException.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class AlreadyDefinedException extends ScriptingException {
    public AlreadyDefinedException(String message) {
        super(message);
    }
}
