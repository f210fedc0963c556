package com.fenvetro.security.auth;

/**
 * The session the call was made in is closed.
 */
public class SessionClosedException extends AuthException {
    private static final long serialVersionUID = 1L;

    public SessionClosedException(String message) {
        super(message);
    }
}
