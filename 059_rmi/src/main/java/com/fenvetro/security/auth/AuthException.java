/*
 * Unchecked base of the auth failures in this package, such as rejected credentials or a closed
 * session, so one catch handles every one of them.
 */
package com.fenvetro.security.auth;

/**
 * Authentication or authorization failed.
 */
public class AuthException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AuthException() {
    }

    public AuthException(String message) {
        super(message);
    }

    public AuthException(Throwable cause) {
        super(cause);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
