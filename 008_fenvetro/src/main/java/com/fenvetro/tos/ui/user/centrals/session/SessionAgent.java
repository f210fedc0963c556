package com.fenvetro.tos.ui.user.centrals.session;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.users.session.LastSessionInfo;
import com.fenvetro.tos.users.session.LiveSessionInfo;
import com.fenvetro.tos.users.session.SessionAttribute;
import com.fenvetro.tos.users.session.SessionDeviceType;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Access point for the {@link SessionCentral}.
 */
public class SessionAgent extends BaseAgent<SessionCentral> {

    /**
     * Only one listener is kept; setting another replaces it, and null disables redirect
     * notification.
     */
    private ReconnectionListener reconnectionListener;

    /**
     * Creates an agent.
     *
     * @param cd the context descriptor
     */
    public SessionAgent(ContextDescriptor cd) {
        super(cd, SessionCentral.KEY);
    }

    /**
     * Sets the listener.
     *
     * @param reconnectionListener the listener to set
     */
    public void setReconnectionListener(ReconnectionListener reconnectionListener) {
        this.reconnectionListener = reconnectionListener;
    }

    /**
     * Updates session attributes, returns promise of result.
     *
     * @param attributeValues map contains attribute keys and corresponding values for them
     * @return promise with request result
     * @see SessionCentral#updateSessionAttributes(Map, CompletableFuture)
     */
    public CompletableFuture<Void> updateSessionAttributes(Map<SessionAttribute, String> attributeValues) {
        // The central completes this promise when the reply arrives. If the caller has cancelled
        // it by then, the result is logged and dropped.
        CompletableFuture<Void> promise = new CompletableFuture<>();
        central.updateSessionAttributes(attributeValues, promise);
        return promise;
    }

    /**
     * Gets info about the last user session of {@code SessionDeviceType}, returns promise with a result.
     *
     * @param userKey the user key of the user whose session information is requested
     * @param sessionType the session type of the user whose session information is requested
     * @return promise with a result
     * @see SessionCentral#getLastSessionInfo(UserKey, SessionDeviceType, CompletableFuture)
     */
    public CompletableFuture<LastSessionInfo> getLastSessionInfo(UserKey userKey, SessionDeviceType sessionType) {
        CompletableFuture<LastSessionInfo> promise = new CompletableFuture<>();
        central.getLastSessionInfo(userKey, sessionType, promise);
        return promise;
    }

    /**
     * Gets info about the user live session of {@code SessionDeviceType}, returns promise of result.
     *
     * @param userKey the user key of the user whose session is requested
     * @param sessionType the session type of the user whose session information is requested
     * @return promise with a result
     * @see SessionCentral#getLiveSessionInfo(UserKey, SessionDeviceType, CompletableFuture)
     */
    public CompletableFuture<LiveSessionInfo> getLiveSessionInfo(UserKey userKey, SessionDeviceType sessionType) {
        // The promise may complete from a later pushed message rather than the direct reply, so it
        // can stay pending after the request returns.
        CompletableFuture<LiveSessionInfo> promise = new CompletableFuture<>();
        central.getLiveSessionInfo(userKey, sessionType, promise);
        return promise;
    }

    /**
     * Does nothing without a listener; the address is passed on unchanged.
     */
    void fireSessionRedirectListener(String reconnectAddress) {
        if (reconnectionListener != null) {
            reconnectionListener.reconnectRequired(reconnectAddress);
        }
    }
}
