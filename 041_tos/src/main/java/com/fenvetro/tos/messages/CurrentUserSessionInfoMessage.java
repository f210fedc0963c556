/*
 * Carries the request and the reply for a live user session lookup. Both share a requester id, the
 * id of the request that started the exchange, and the user who answers. Get asks for one session
 * by id and is filed under user session statistics. Post returns the LiveSessionInfo and takes its
 * respondent from that info. Post is routed to the requester's user topic, or is broadcast when
 * the requester id is zero.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.security.auth.data.AuthSession;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.users.session.LiveSessionInfo;
import com.fenvetro.tos.util.log.LogBuilder;

import java.util.List;

public abstract class CurrentUserSessionInfoMessage extends MessageBase {
    private static final long serialVersionUID = 605933658300000001L;
    /**
     * Zero here means no specific requester; Post then sends no user topic and may fall back to
     * broadcast.
     */
    protected final int requesterId;
    /**
     * Lets the party that sent a Get match the Post it gets back to that request.
     */
    protected final long originatedRequestId;
    protected final UserKey respondent;

    protected CurrentUserSessionInfoMessage(int requesterId, long originatedRequestId, UserKey respondent) {
        this.requesterId = requesterId;
        this.originatedRequestId = originatedRequestId;
        this.respondent = respondent;
    }

    public int getRequesterId() {
        return requesterId;
    }

    public long getOriginatedRequestId() {
        return originatedRequestId;
    }

    public UserKey getRespondent() {
        return respondent;
    }

    public static class Get extends CurrentUserSessionInfoMessage {
        private static final long serialVersionUID = 605933658350000001L;

        /**
         * This is the raw session id, so toString must not print it directly.
         */
        protected final String sessionId;

        public Get(int requesterId, long originatedRequestId, String sessionId, UserKey respondent) {
            super(requesterId, originatedRequestId, respondent);
            this.sessionId = sessionId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public MessageCategory getMessageCategoryCoordinate() {
            return MessageCategory.USER_SESSION_STATISTICS;
        }

        @Override
        public String toString() {
            // The session id goes through AuthSession.secure before it reaches the log text, so
            // the raw id never appears in the output.
            return LogBuilder.create("CurrentUserSessionInfoMessage.Get")
                .field(requesterId)
                .field("session", AuthSession.secure(sessionId))
                .field(originatedRequestId)
                .field(respondent)
                .build();
        }
    }

    public static class Post extends CurrentUserSessionInfoMessage {
        private static final long serialVersionUID = 605933658360000001L;

        private final LiveSessionInfo sessionInfo;


        public Post(int requesterId, long originatedRequstId, LiveSessionInfo sessionInfo){
            // The respondent is read from the session info's owner, so sessionInfo must be
            // non-null or the constructor throws before the field is set.
            super(requesterId, originatedRequstId, sessionInfo.getSessionOwner());
            this.sessionInfo = sessionInfo;
        }

        public int getUserCoordinate() {
            return requesterId;
        }

        public void addMessageTopics(List<String> topics) {
            // A requester of 0 adds no topic. For example, requester 42 adds
            // UserMessageBase.getUserTopic(42) to the list.
            if(getUserCoordinate() != 0){
                topics.add(UserMessageBase.getUserTopic(getUserCoordinate()));
            }
        }

        @Override
        public boolean isBroadcastMessage() {
            // This is true only when the requester is 0 and the base class also reports a
            // broadcast. A message for user 42 is therefore never broadcast.
            return ( getUserCoordinate() == 0 ) && super.isBroadcastMessage();
        }

        public LiveSessionInfo getSessionInfo() {
            return sessionInfo;
        }

        @Override
        public String toString() {
            return LogBuilder.create("CurrentUserSessionInfoMessage.Post")
                .field(requesterId)
                .field(sessionInfo)
                .field(originatedRequestId)
                .build();
        }
    }

}
