/*
 * Wraps a ScriptingException as a TSException, keeping it as the cause and copying its message.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class TSValidationException extends TSException {

    private static final long serialVersionUID = 293504116096196710L;

    public TSValidationException(ScriptingException e) {
        super(e);
    }
}
