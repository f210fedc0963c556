/*
 * Scripting error that hands its message to ScriptingException as given.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class InvalidParameterContextException extends ScriptingException {
    public InvalidParameterContextException(String message) {
        super(message);
    }
}
