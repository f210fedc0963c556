/*
 * Scripting error that passes the caller's message through without formatting.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class InvalidParameterTypeException extends ScriptingException {
    public InvalidParameterTypeException(String message) {
        super(message);
    }
}
