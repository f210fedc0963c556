package com.fenvetro.tos.thinkscript.exceptions;

/**
 * This exception is thrown when unexpected internal error or assertion occured
 */
public class InternalScriptingException extends RuntimeException {

    /**
     * Extends RuntimeException directly, so handlers for ScriptingException do not catch it.
     */
    public InternalScriptingException(String s) {
        super(s);
    }

}
