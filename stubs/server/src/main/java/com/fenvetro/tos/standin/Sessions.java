/*
 * Part of the trading server stand-in (stubs/server): the users' sessions.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.rmi.security.SecurityContext;
import com.fenvetro.tos.data.TOSSessionToken;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions that logins open, by session id. A call runs as the subject its request carries: the
 * session token that the login gave the client.
 */
public class Sessions {
    private final StandInData data;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    Sessions(StandInData data) {
        this.data = data;
    }

    public Session open(StandInData.User user) {
        Session session = new Session(UUID.randomUUID().toString(), user);
        sessions.put(session.id, session);
        return session;
    }

    public Session get(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public void close(String sessionId) {
        if (sessionId != null)
            sessions.remove(sessionId);
    }

    /**
     * Whether the subject of a call is the token of a session that is not open here.
     */
    public boolean isClosed(Object subject) {
        return subject instanceof TOSSessionToken && get(((TOSSessionToken) subject).getSessionId()) == null;
    }

    /**
     * The session of the call running now.
     *
     * @throws SecurityException when the call carries no open session
     */
    public Session current() {
        Object subject = SecurityContext.getInstance().getSubject();
        Session session = subject instanceof TOSSessionToken ? get(((TOSSessionToken) subject).getSessionId()) : null;
        if (session == null)
            throw new SecurityException("No session");
        return session;
    }

    /**
     * A user's session, with the access and refresh tokens that the client renews while it lasts.
     */
    public static class Session {
        public final String id;
        public final StandInData.User user;
        public volatile String accessToken = UUID.randomUUID().toString();
        public volatile String refreshToken = UUID.randomUUID().toString();

        Session(String id, StandInData.User user) {
            this.id = id;
            this.user = user;
        }
    }
}
