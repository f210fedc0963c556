package com.fenvetro.security.auth.messages;

import com.fenvetro.tos.messages.MessageBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base class for user-related messages, which report a change of user state.
 */
public class UserMessage extends MessageBase{
    private static final long serialVersionUID = 5008626619367087957L;

    public static final String BROADCAST_TOPIC_ALIEN = "user.alien";
    public static final String BROADCAST_TOPIC_LOCAL = "user.local";

    /**
     * Unmodifiable, alien before local; getLocalTopics adds the per-user topic instead of the
     * alien one.
     */
    public static final List<String> ALL_BROADCAST_TOPICS =
        Collections.unmodifiableList(Arrays.asList(BROADCAST_TOPIC_ALIEN, BROADCAST_TOPIC_LOCAL));

    private final int userId;

    public UserMessage(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Local topics consist of the common topic user.local and the user-scoped topic users.id.
     * @return collection of topics
     */
    public List<String> getLocalTopics() {
        // Builds a new fixed-size list on each call. For userId 42 it holds "user.local" and
        // "users.42".
        return Arrays.asList(BROADCAST_TOPIC_LOCAL, getUserIdTopic());
    }

    public String getUserIdTopic() {
        return "users." + userId;
    }

    @Override
    public String toString() {
        return "UserMSG(U#" + userId + ")";
    }

    public boolean isBroadcastMessage() {
        // False in this class; subclasses can override it.
        return false;
    }
}
