/*
 * Carries the caller's message unchanged, with no localized template.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class ProhibitedContentException extends ScriptingException {
    public ProhibitedContentException(String message) {
        super(message);
    }
}
