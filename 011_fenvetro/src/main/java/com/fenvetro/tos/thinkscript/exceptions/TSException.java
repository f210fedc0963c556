/*
 * General script error that can wrap another error or carry a plain message, and can return the
 * message of the innermost cause.
 */
package com.fenvetro.tos.thinkscript.exceptions;

public class TSException extends ScriptingException {
    public TSException(ThinkScriptArgumentException e) {
        super(e);
    }

    public TSException(ScriptingException e) {
        super(e);
    }

    public TSException(String message) {
        super(message);
    }

    public String getDeepestCauseMessage() {
        return getDeepestCauseMessage(this);
    }

    /**
     * Follows getCause() to the end of the chain and returns that throwable's message; with no
     * cause, it returns e's own message.
     */
    public static String getDeepestCauseMessage(Throwable e) {
        Throwable current = e;
        while (current.getCause() != null) {
            current = current.getCause();
        }
        return current.getMessage();
    }
}
