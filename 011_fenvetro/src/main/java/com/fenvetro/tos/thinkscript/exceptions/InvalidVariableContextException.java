/*
 * Scripting error that forwards its message to ScriptingException as given.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class InvalidVariableContextException extends ScriptingException {

    public InvalidVariableContextException(String message) {
        super(message);
    }

}
