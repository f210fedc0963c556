/*
 * Wraps one AuthSession in a message that requires a permission check, and names a local and an
 * alien broadcast topic for such messages. The message holds no other state, and its text form
 * shows only the secured session id.
 */
package com.fenvetro.security.auth.messages;

import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.RequirePermissionCheck;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Message carrying user session information.
 */
public class AuthSessionMessage extends MessageBase implements RequirePermissionCheck {
    private static final long serialVersionUID = -7314283584260744082L;

    /**
     * Local topic for session messages.
     */
    public static final String BROADCAST_TOPIC_LOCAL = "authsession.local";

    /**
     * Alien topic for session messages.
     */
    public static final String BROADCAST_TOPIC_ALIEN = "authsession.alien";

    /**
     * Unmodifiable list of both topics, alien first, so callers can subscribe to every session
     * topic at once.
     */
    public static final List<String> ALL_BROADCAST_TOPICS =
        Collections.unmodifiableList(Arrays.asList(BROADCAST_TOPIC_ALIEN, BROADCAST_TOPIC_LOCAL));

    private final AuthSession session;

    public AuthSessionMessage(AuthSession session) {
        this.session = session;
    }

    public AuthSession getSession() {
        return session;
    }

    @Override
    public String toString() {
        // Reads getSecuredSessionId(), so the wrapped session must be non-null whenever the
        // message is printed.
        return "AuthSessionMSG(" + session.getSecuredSessionId() + ")";
    }
}
