/*
 * Carries the caller's message unchanged, with no localized template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class RefactoringWentWrongException extends ScriptingException {

    public RefactoringWentWrongException(String message) {
        super(message);
    }
}
