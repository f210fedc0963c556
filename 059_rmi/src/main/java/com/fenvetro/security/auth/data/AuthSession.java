package com.fenvetro.security.auth.data;

import java.io.Serializable;

/**
 * An authenticated session. Its id is a credential: logs and messages show it only through
 * {@link #secure(String)}.
 */
public class AuthSession implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The number of leading characters of a session id that {@link #secure(String)} keeps.
     */
    private static final int SHOWN_CHARS = 4;

    private final String sessionId;

    public AuthSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSecuredSessionId() {
        return secure(sessionId);
    }

    /**
     * Returns the session id with all but its first {@value #SHOWN_CHARS} characters replaced by
     * '*', enough to tell sessions apart in a log but not to use one; null stays null.
     */
    public static String secure(String sessionId) {
        if (sessionId == null)
            return null;
        int shown = Math.min(SHOWN_CHARS, sessionId.length() / 2);
        StringBuilder sb = new StringBuilder(sessionId.length());
        sb.append(sessionId, 0, shown);
        for (int i = shown; i < sessionId.length(); i++)
            sb.append('*');
        return sb.toString();
    }
}
