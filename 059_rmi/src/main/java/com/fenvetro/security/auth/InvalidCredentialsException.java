/*
 * Narrows AuthException to rejected credentials, so callers can catch this case apart from other
 * auth failures; each constructor passes straight up.
 */
package com.fenvetro.security.auth;

/**
 * The login name, password or token was not accepted.
 */
public class InvalidCredentialsException extends AuthException {
    private static final long serialVersionUID = 1L;

    public InvalidCredentialsException() {
    }

    public InvalidCredentialsException(String message) {
        super(message);
    }

    /**
     * With only a cause, Throwable takes the cause's toString as the message.
     */
    public InvalidCredentialsException(Throwable cause) {
        super(cause);
    }

    public InvalidCredentialsException(String message, Throwable cause) {
        super(message, cause);
    }
}
