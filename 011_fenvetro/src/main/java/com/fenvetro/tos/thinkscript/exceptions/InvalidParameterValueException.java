/*
 * Scripting error whose message is forwarded to ScriptingException unchanged.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class InvalidParameterValueException extends ScriptingException {
    public InvalidParameterValueException(String message) {
        super(message);
    }
}
