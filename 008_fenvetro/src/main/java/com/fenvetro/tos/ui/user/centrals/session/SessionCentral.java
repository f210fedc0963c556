/*
 * Handles session requests for one connection context and passes server reconnect demands to
 * SessionAgent instances. The current session id is copied from UserSessionHolder; it is used to
 * build attribute updates and to filter reconnect messages. Attribute updates and last-session
 * lookups complete the caller's CompletableFuture straight from the request reply. A live-session
 * lookup takes two steps, because its reply may only report that the info was requested. In that
 * case the promise waits in a map under a generated id until a CurrentUserSessionInfoMessage with
 * that originated id arrives through MessageAgent.
 */
package com.fenvetro.tos.ui.user.centrals.session;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserSessionAttributesDescriptor;
import com.fenvetro.tos.messages.CurrentUserSessionInfoMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.SessionReconnectMessage;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.tos.thinkscript.exceptions.IllegalStatementException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.net.UserSessionHolder;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.users.session.LastSessionInfo;
import com.fenvetro.tos.users.session.LiveSessionInfo;
import com.fenvetro.tos.users.session.SessionAttribute;
import com.fenvetro.tos.users.session.SessionDeviceType;
import com.fenvetro.tos.users.session.UpdateSessionAttributesRequest;
import com.fenvetro.tos.users.session.UpdateSessionAttributesRequestBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NonNls;

/**
 * Central for current user session management.
 *
 */
public class SessionCentral extends BaseCentral<SessionAgent> implements PropertyListener, MessageListener {

    @NonNls
    private static final Logging log = Logging.getLogging(SessionCentral.class);

    static final PropertyKey<SessionCentral> KEY = new PropertyKey<>(false);
    @NonNls
    private static final String REQUEST_IDENTIFIER = "requestId";
    /**
     * Static, so ids are unique across all instances; incrementAndGet makes the first id 1.
     */
    private static final AtomicLong ID_GENERATOR = new AtomicLong();

    /**
     * Live-session promises still waiting, keyed by request id. An entry is removed when its
     * request fails, when the reply is NOT_FOUND, or when the matching message arrives.
     */
    private final Map<Long, CompletableFuture<LiveSessionInfo>> waitingForQdMessagePromises = new HashMap<>();
    private final MessageAgent messageAgent;
    /**
     * Volatile, so a value written by propertyFired is seen by readers on other threads; it stays
     * null until the holder fires a value.
     */
    private volatile String currentSessionId;


    /**
     * Creates a central.
     *
     * @param cd the context descriptor
     */
    public SessionCentral(ContextDescriptor cd) {
        super(cd, KEY);
        // Adds this central as the listener for session holder changes; propertyFired copies each
        // value into currentSessionId.
        cd.addAndFireListener(UserSessionHolder.KEY, this);
        this.messageAgent = new MessageAgent(cd);
        messageAgent.setListener(this);
    }

    /**
     * Updates session attributes.
     *
     * @param attributeValues map contains attribute keys and corresponding values for them
     * @param promise promise with request result
     */
    public void updateSessionAttributes(Map<SessionAttribute, String> attributeValues, CompletableFuture<Void> promise) {
        // Reads the volatile field once so the null check and the request use the same value.
        final String session = currentSessionId;
        if (session == null) {
            log.error("Cannot update session attributes:" + attributeValues + " due to connection is not established");
            // Without a session id the promise fails at once and no request is sent.
            promise.completeExceptionally(new IllegalStatementException("Connection is not established"));
            return;
        }
        UpdateSessionAttributesRequest request = UpdateSessionAttributesRequestBuilder.newInstance()
            .setSessionId(session)
            .putAll(attributeValues)
            .build();
        // CompletePromiseListener completes the caller's promise with the reply result, or with
        // the request's failure.
        doRequest(new CompletePromiseListener(promise), UserSessionAttributesDescriptor.UPDATE_SESSION_ATTRIBUTES, request);
    }

    /**
     * Gets info about the last user session of {@code SessionDeviceType}.
     *
     * @param userKey the user key of the user whose session information is requested
     * @param sessionType the session type of the user whose session information is requested
     * @param promise promise with a result
     */
    public void getLastSessionInfo(UserKey userKey, SessionDeviceType sessionType, CompletableFuture<LastSessionInfo> promise) {
        // The promise is completed from the direct reply only; no message is awaited.
        doRequest(new CompletePromiseListener(promise), UserManagementDescriptor.REQUEST_LAST_USER_SESSION, userKey, sessionType);
    }

    /**
     * Gets info about the user live session of {@code SessionDeviceType}.
     *
     * @param userKey the user key of the user whose session is requested
     * @param sessionType the session type of the user whose session information is requested
     * @param promise promise with a result
     */
    public void getLiveSessionInfo(UserKey userKey, SessionDeviceType sessionType, CompletableFuture<LiveSessionInfo> promise) {
        // The same id goes into the request parameters and into its property map; messageReceived
        // later matches it against the originated request id of the incoming message.
        final long id = generateRequestId();

        // Subscribe for messages of the current user
        messageAgent.setSubscription(Collections.singletonList(UserMessageBase.getUserTopic(UserPassportProperty.KEY.getValue(cd).getUserKey().getUserId())));

        // Create and send request
        Request rmi = new Request(this, cd, UserManagementDescriptor.REQUEST_LIVE_USER_SESSION, userKey, sessionType, id);
        // The promise is stored before send, so a reply or message that arrives right after
        // sending finds it.
        rmi.putProperty(REQUEST_IDENTIFIER, id);
        waitingForQdMessagePromises.put(rmi.getProperty(REQUEST_IDENTIFIER), promise);
        rmi.setListener(request -> {
            long requestIdentifier = request.getProperty(REQUEST_IDENTIFIER);
            // On failure the waiting entry is removed and the promise fails with the request's
            // failure.
            if (request.checkError()) {
                waitingForQdMessagePromises.remove(requestIdentifier)
                        .completeExceptionally(request.getFailure());
                return;
            }
            LiveSessionInfo sessionInfo = (LiveSessionInfo) request.getResult();
            // NOT_FOUND is final and completes the promise now; REQUESTED leaves it in the map for
            // messageReceived.
            if (sessionInfo.getStatus() == LiveSessionInfo.Status.NOT_FOUND) {
                waitingForQdMessagePromises.remove(requestIdentifier).complete(sessionInfo);
            }
            if (sessionInfo.getStatus() == LiveSessionInfo.Status.REQUESTED) {
                return;
            }
        });
        rmi.send();
    }

    @Override
    public void messageReceived(MessageBase message) {
        if (message instanceof CurrentUserSessionInfoMessage.Post) {
            CurrentUserSessionInfoMessage.Post m = (CurrentUserSessionInfoMessage.Post) message;
            final long requestId = m.getOriginatedRequestId();
            // The entry is removed rather than read, so a second message with the same id finds
            // nothing and is only logged.
            CompletableFuture<LiveSessionInfo> promise = waitingForQdMessagePromises.remove(requestId);
            if (promise == null) {
                log.warn("Cannot process message for request with id:" + requestId + " due to promise was not found");
                return;
            }
            // A cancelled caller promise is left as is; its entry has already been removed.
            if (promise.isCancelled()) {
                log.warn("Cannot process message for request with id:" + requestId + " due to promise was cancelled");
                return;
            }
            promise.complete(m.getSessionInfo());
        }
        if (message instanceof SessionReconnectMessage) {
            SessionReconnectMessage m = (SessionReconnectMessage) message;
            String sessionId = m.getSessionId();
            // A reconnect message that lacks a session id or an address is logged and dropped.
            if (sessionId == null) {
                log.warn("Cannot process message since its session id is null: " + m);
                return;
            }
            String reconnectAddress = m.getReconnectAddress();
            if (reconnectAddress == null) {
                log.warn("Cannot process message since its redirect address is null: " + m);
                return;
            }
            // Only a demand for this client's current session leads to a redirect. A message for
            // another session id is ignored, as is any message while currentSessionId is null.
            if (sessionId.equals(currentSessionId)) {
                log.info(String.format("Demanded to reconnect session id %s to: %s", sessionId, reconnectAddress));
                fireSessionRedirect(reconnectAddress);
            }
        }
    }

    // Handle UserSessionHolder.KEY events to update current session id.
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Each fire copies the holder's current value, so a new session id replaces the old one.
        if (key == UserSessionHolder.KEY)
            currentSessionId = UserSessionHolder.KEY.getValue(cd);
    }

    private void fireSessionRedirect(String reconnectAddress) {
        // Every registered agent is told; an agent without a reconnection listener does nothing.
        for (SessionAgent agent : agents)
            agent.fireSessionRedirectListener(reconnectAddress);
    }

    private static long generateRequestId() {
        return ID_GENERATOR.incrementAndGet();
    }

    private void doRequest(RequestListener<Request> listener, BeanMethod beanMethod, Object... params) {
        // The id is stored only as a request property; CompletePromiseListener reads it back for
        // its log messages.
        long id = generateRequestId();
        Request rmi = new Request(this, cd, beanMethod, params).setListener(listener);
        rmi.putProperty(REQUEST_IDENTIFIER, id);
        rmi.send();
    }

    /**
     * Turns a request reply into a CompletableFuture result. A cancelled promise is left alone, an
     * error completes it exceptionally, and success completes it with the reply result.
     */
    private static class CompletePromiseListener implements RequestListener<Request> {

        private final CompletableFuture<?> promise;

        private CompletePromiseListener(CompletableFuture<?> promise) {
            this.promise = promise;
        }

        @Override
        public void requestCompleted(Request request) {
            long requestId = request.getProperty(REQUEST_IDENTIFIER);
            // Cancellation is checked before the error, so a cancelled promise is only logged and
            // never completed.
            if (promise.isCancelled()) {
                log.warn("Cannot complete request with id:" + requestId + " due to promise was cancelled");
                return;
            }
            if (request.checkError()) {
                promise.completeExceptionally(request.getFailure());
                return;
            }
            promise.complete(request.getResult());
        }
    }
}
