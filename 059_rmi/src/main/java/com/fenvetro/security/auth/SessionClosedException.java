package com.fenvetro.security.auth;

/**
 * The session the call was made in is closed.
 */
public class SessionClosedException extends AuthException {
    private static final long serialVersionUID = 1L;

    /**
     * The code of why the session was closed (for example "DUPLICATE" or "EXPIRED"), or null when
     * none was given.
     */
    private String closeReason;

    public SessionClosedException(String message) {
        super(message);
    }

    public String getCloseReason() {
        return closeReason;
    }
}
