/*
 * An argument error about periods; it extends ThinkScriptArgumentException, not
 * ScriptingException.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class PeriodArgumentException extends ThinkScriptArgumentException {
    public PeriodArgumentException(String s) {
        super(s);
    }
}
