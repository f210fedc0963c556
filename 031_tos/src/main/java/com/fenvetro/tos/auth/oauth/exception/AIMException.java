/*
 * Checked exception thrown by AIMServiceGate methods; the message-only constructor records no
 * cause.
 */
package com.fenvetro.tos.auth.oauth.exception;

public class AIMException extends Exception {
    private static final long serialVersionUID = 3501235720905117231L;

    public AIMException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AIMException(String message) {
        super(message, null);
    }

    public AIMException(Throwable throwable) {
        super(throwable);
    }
}
