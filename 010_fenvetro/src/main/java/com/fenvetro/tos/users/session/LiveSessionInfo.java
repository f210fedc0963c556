/*
 * Serializable result of a live-session lookup. It holds a status, the owner key, the serving host
 * and address, ping statistics, the last reconnect time and the milliseconds spent offline. The
 * notFoundFor and requested factories build placeholder results with null host, address and
 * statistics and -1 for both numeric fields, so these values carry no data in those cases.
 */
package com.fenvetro.tos.users.session;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.monitoring.IPingStatistics;

import java.io.Serializable;

public class LiveSessionInfo implements Serializable {
    private static final long serialVersionUID = -8427395621462810476L;
    private final Status status;
    private final UserKey sessionOwner;
    private final String serverHost;
    private final String serverAddress;
    private final IPingStatistics pingStatistics;
    /**
     * Set to -1 by both factories; a real value comes only through the public constructor.
     */
    private final long lastReconnectTime;
    private final long millisOffline;

    public LiveSessionInfo(Status status, UserKey owner, String serverHost, String serverAddress,
            IPingStatistics pingStatistics, long lastReconnectTime, long millisOffline)
    {
        this.status = status;
        this.sessionOwner = owner;
        this.serverHost = serverHost;
        this.serverAddress = serverAddress;
        this.pingStatistics = pingStatistics;
        this.lastReconnectTime = lastReconnectTime;
        this.millisOffline = millisOffline;
    }

    public Status getStatus() {
        return status;
    }

    public UserKey getSessionOwner() {
        return sessionOwner;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public IPingStatistics getPingStatistics() {
        return pingStatistics;
    }

    public long getLastReconnectTime() {
        return lastReconnectTime;
    }

    public long getMillisOffline() {
        return millisOffline;
    }

    @Override
    public String toString() {
        // Quotes the host and address strings and relies on the ping statistics' own toString.
        return "LiveSessionInfo{" + "status=" + status + ", sessionOwner=" + sessionOwner + ", serverHost='" + serverHost
            + '\'' + ", serverAddress='" + serverAddress + '\'' + ", pingStatistics=" + pingStatistics + ", lastReconnectTime="
            + lastReconnectTime + ", millisOffline=" + millisOffline + '}';
    }

    /**
     * Result for a user with no live session: status NOT_FOUND, with only the owner key filled in.
     */
    public static LiveSessionInfo notFoundFor(UserKey userKey) {
        return new LiveSessionInfo(Status.NOT_FOUND, userKey, null, null, null, -1, -1);
    }

    /**
     * Placeholder with status REQUESTED, shaped exactly like the not-found result apart from the
     * status.
     */
    public static LiveSessionInfo requested(UserKey userKey) {
        return new LiveSessionInfo(Status.REQUESTED, userKey, null, null, null, -1, -1);
    }

    /**
     * FOUND is never set by the factories here; it comes only from the constructor.
     */
    public enum Status {
        REQUESTED,
        NOT_FOUND,
        FOUND;
    }
}
