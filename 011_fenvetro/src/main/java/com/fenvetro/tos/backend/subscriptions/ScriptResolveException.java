/*
 * Unchecked exception for a script that cannot be resolved; its constructors mirror
 * RuntimeException's, taking nothing, a message, a cause, or both.
 */
package com.fenvetro.tos.backend.subscriptions;

public class ScriptResolveException extends RuntimeException {

    private static final long serialVersionUID = 4141568586711002897L;

    public ScriptResolveException() {
    }

    public ScriptResolveException(String message) {
        super(message);
    }

    public ScriptResolveException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScriptResolveException(Throwable cause) {
        super(cause);
    }

}
