/*
 * Keeps the missing declaration name apart from the message text, so callers can read it back
 * through getDeclaration.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class NoSuchDeclareException extends ScriptingException {

    private final String declaration;

    public NoSuchDeclareException(String declaration, String message) {
        super(message);
        this.declaration = declaration;
    }

    public String getDeclaration() {
        return declaration;
    }
}
