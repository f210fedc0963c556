/*
 * Carries the caller's message unchanged, with no localized template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class ReferencingException extends ScriptingException {

    public ReferencingException(String s) {
        super(s);
    }
}
