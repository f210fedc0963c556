/*
 * Scripting error whose message is passed straight to ScriptingException.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class ConstantExpectedException extends ScriptingException {
    public ConstantExpectedException(String message) {
        super(message);
    }
}
