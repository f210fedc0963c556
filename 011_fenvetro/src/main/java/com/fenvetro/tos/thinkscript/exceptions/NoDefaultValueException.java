/*
 * Carries the caller's message as it is, with no localized template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class NoDefaultValueException extends ScriptingException {

    public NoDefaultValueException(String msg) {
        super(msg);
    }
}
