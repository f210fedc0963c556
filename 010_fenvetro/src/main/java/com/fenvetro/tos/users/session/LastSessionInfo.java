/*
 * Immutable serializable snapshot of a user's most recent session: the owner key, the open time
 * and the session attributes. A null open time is how a not-found result is expressed, and isFound
 * reports it.
 */
package com.fenvetro.tos.users.session;

import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.util.log.LogBuilder;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LastSessionInfo implements Serializable {
    private static final long serialVersionUID = 9143543311109335853L;

    private final UserKey userKey;
    /**
     * Null when no session was found.
     */
    private final Long openTime;
    private final Map<SessionAttribute, String> sessionAttributes;

    public LastSessionInfo(UserKey userKey, Long openTime, Map<SessionAttribute, String> sessionAttributes) {
        this.userKey = userKey;
        this.openTime = openTime;
        this.sessionAttributes = sessionAttributes;
    }

    @NotNull
    public UserKey getUserKey() {
        return userKey;
    }

    @NotNull
    public Map<SessionAttribute, String> getSessionAttributes() {
        return sessionAttributes;
    }

    public Long getOpenTime() {
        return openTime;
    }

    /**
     * True exactly when an open time was supplied; the attribute map is not tied to this flag.
     */
    public boolean isFound() {
        return this.openTime != null;
    }

    @Override
    public String toString() {
        // openTime goes through nullableField because it is null for not-found results.
        return LogBuilder.create("LastSessionInfo")
                .field(userKey)
                .nullableField("openTime", openTime)
                .map("attributes", sessionAttributes)
                .build();
    }

}
