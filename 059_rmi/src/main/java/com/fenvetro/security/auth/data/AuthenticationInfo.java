package com.fenvetro.security.auth.data;

import com.fenvetro.security.auth.Route;

import java.io.Serializable;
import java.util.Set;

/**
 * What the server knows of an authenticated session.
 */
public class AuthenticationInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sessionId;
    private String loginName;
    private long expirationTime;
    private Set<SessionPermission> permissions;
    private String tag;
    private Route route;

    /**
     * The session id is a credential: show it only through {@link AuthSession#secure(String)}.
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getLoginName() {
        return loginName;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public Set<SessionPermission> getPermissions() {
        return permissions;
    }

    /**
     * The tag that tells where the session came from, or null.
     */
    public String getTag() {
        return tag;
    }

    /**
     * The route the session was opened on, or null.
     */
    public Route getRoute() {
        return route;
    }
}
