package com.fenvetro.security.auth.impl.dao.data;

import com.fenvetro.security.auth.Route;
import com.fenvetro.security.auth.data.SessionPermission;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * An immutable data record with information about an authenticated session.
 * All instances of this class are {@link Serializable}.
 */
public final class AuthSessionDataRecord implements Serializable {

    /**
     * Fixed so that records serialized earlier still deserialize; changing it makes those streams
     * incompatible.
     */
    private static final long serialVersionUID = -4200909885331280611L;

    private final String sessionId;
    private final int userId;
    private final String loginName;
    private final String externalCredential;
    private final Set<SessionPermission> permissions;
    private final long openTime;
    private final long expirationTime;
    private final long timeoutInterval;
    private final String tag;
    private final Route route;
    private final boolean securityTokenUsed;
    private final long closeTime;
    private final String closeReason;
    private final long updateTime;

    /**
     * Constructs new immutable instance with specified fields.
     *
     * @param sessionId the session id
     * @param userId user id of this user
     * @param loginName the login name under with user had authenticated
     * @param externalCredential the external credential associated with the session if present or null
     * @param permissions the set of permissions that were granted to this user or null
     * @param openTime the time when session was created
     * @param expirationTime the expiration time of the session (if timeout is disabled)
     * @param timeoutInterval the timeout interval of the session (if timeout is enabled)
     * @param closeTime the time when session was closed
     * @param closeReason text of the reason the session was closed
     * @param tag the tag to identify the source of session or null
     * @param route the route on which the session was created or null
     * @param securityTokenUsed the flag indicating if the security token was used for login
     * @param updateTime time of last update of this session
     */
    public AuthSessionDataRecord(
        String sessionId,
        int userId,
        String loginName,
        String externalCredential,
        Set<SessionPermission> permissions,
        long openTime,
        long expirationTime,
        long timeoutInterval,
        long closeTime,
        String closeReason,
        String tag,
        Route route,
        boolean securityTokenUsed,
        long updateTime)
    {
        this.updateTime = updateTime;
        this.sessionId = sessionId;
        this.userId = userId;
        this.loginName = loginName;
        this.externalCredential = externalCredential;
        // A null set becomes an empty set, so getPermissions never returns null. Otherwise this is
        // an unmodifiable view, so later changes to the caller's set still show through.
        this.permissions = permissions == null ? Collections.emptySet() : Collections.unmodifiableSet(permissions);
        this.openTime = openTime;
        this.expirationTime = expirationTime;
        this.timeoutInterval = timeoutInterval;
        this.tag = tag;
        this.route = route;
        this.securityTokenUsed = securityTokenUsed;
        this.closeTime = closeTime;
        this.closeReason = closeReason;
    }

    /**
     * @return time of last update of this session in the corresponding data record
     */
    public final long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns session id.
     * @return session id.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns user id.
     * @return user id
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Returns login name used or null if it is not known
     * @return login name used or null
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * Returns external credential used for two phase authentication or null.
     * @return external credential used for two phase authentication or null
     */
    public String getExternalCredential() {
        return externalCredential;
    }

    /**
     * Returns set of permissions present in user session.
     * @return set of permissions present in user session
     */
    public Set<SessionPermission> getPermissions() {
        return permissions;
    }

    /**
     * Returns time of opening session.
     * @return time of opening session
     */
    public long getOpenTime() {
        return openTime;
    }

    /**
     * Returns time of session's expiration (if timeout is disabled)
     * @return time of session's expiration
     */
    public long getExpirationTime() {
        return expirationTime;
    }

    /**
     * Returns tag associated with user session.
     * @return tag associated with user session
     */
    public String getTag() {
        return tag;
    }

    /**
     * Returns {@link Route} used to connect to server.
     * @return {@link Route} used to connect to server
     */
    public Route getRoute() {
        return route;
    }

    /**
     * Returns true if timeout is enabled for this session.
     * @return true if timeout is enabled for this session.
     */
    public boolean isTimeoutEnabled() {
        // Only a positive interval enables the timeout; zero or a negative value disables it.
        return timeoutInterval > 0;
    }

    /**
     * Returns timeout interval (in milliseconds) after which session expires if idle
     * @return timeout interval
     */
    public long getTimeoutInterval() {
        return timeoutInterval;
    }

    /**
     * Returns {@code true} if security token was used to login
     * @return {@code true} if security token was used to login
     */
    public boolean isSecurityTokenUsed() {
        return securityTokenUsed;
    }

    /**
     * Returns time of session's closure or < 0 if session is not closed.
     * @return time of session's closure or < 0 if session is not closed
     */
    public long getCloseTime() {
        return closeTime;
    }

    /**
     * Returns text of the reason why session was closed.
     * @return text of the reason why session was closed
     */
    public String getCloseReason() {
        return closeReason;
    }

    /**
     * Returns {@code true} if session has been closed.
     * @return {@code true} if session has been closed
     */
    public boolean isClosed() {
        // A session counts as closed when closeTime is zero or more, so an open session must carry
        // a negative closeTime.
        return closeTime >= 0;
    }

    /**
     * Returns true if session has timed out, that is it was inactive more than {@link #getTimeoutInterval()}
     * @return true if session has timed out
     */
    public boolean isTimedOut() {
        // Idle time is measured from updateTime, and the comparison is strict. With an interval of
        // 60000 and an update at T, the session is not timed out at T+60000 but is at T+60001. It
        // is always false when the timeout is disabled.
        return timeoutInterval > 0 && System.currentTimeMillis() - getUpdateTime() > timeoutInterval;
    }

    /**
     * Returns {@code true} if session has expired
     * @return {@code true} if session has expired
     */
    public boolean isExpired() {
        // Compares only against expirationTime and ignores the timeout flag and the close time, so
        // it is true whenever the current time is past expirationTime.
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Returns string representation of this object.
     * It is just a sessionId of session prefixed by "USER_SESSIONS#".
     *
     * @return string representation of this object
     */
    @Override
    public String toString() {
        // Shows only the session id, e.g. "USER_SESSIONS#abc" for id "abc"; the other fields never
        // appear.
        return "USER_SESSIONS#" + sessionId;
    }
}
