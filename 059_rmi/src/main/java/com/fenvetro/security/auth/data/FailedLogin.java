package com.fenvetro.security.auth.data;

import java.io.Serializable;

/**
 * A login attempt that failed, with the id of the session it was made in.
 */
public class FailedLogin implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String sessionId;

    public FailedLogin(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the session id as {@link AuthSession#secure(String)} shows it.
     */
    public String getSecuredSessionId() {
        return AuthSession.secure(sessionId);
    }
}
