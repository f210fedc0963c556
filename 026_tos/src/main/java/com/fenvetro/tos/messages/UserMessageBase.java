/*
 * Base for messages addressed to one user id, which maps to a topic of the form "users.<id>" and
 * back. addMessageTopics adds that topic for a defined user, and isBroadcastMessage treats the
 * message as broadcast only when no user is set.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.api.InvalidUsageException;

import java.util.List;

public abstract class UserMessageBase extends MessageBase {
    private static final long serialVersionUID = 1340562143453610130L;

    public static final String PREFIX_USERS = "users.";

    private final int userId; // UID of the user

    protected UserMessageBase(int userId) {
        this.userId = userId;
    }

    protected UserMessageBase(int userId, long messageTime) {
        super(messageTime);
        this.userId = userId;
    }

    public static final int USER_ID_UNDEFINED = 0; // ID value to specify "unknown/undefined user" ID

    public static int getUserTopicCoordinate(String topic) {
        if (topic != null && topic.startsWith(PREFIX_USERS)) {
            try {
                // "users.42" gives 42 and "users.-3" gives -3, since parseInt accepts a sign; a
                // non-number suffix, another prefix or null falls through to 0.
                return Integer.parseInt(topic.substring(PREFIX_USERS.length()));
            } catch (NumberFormatException ignored) {
            }
        }
        return USER_ID_UNDEFINED; // indeed undefined
    }

    public static String getUserTopic(int userId) {
        // Zero and negative ids are rejected, so only positive ids get a topic.
        if (userId <= 0)
            throw new InvalidUsageException("undefined user"); // USER_ID_UNDEFINED
        return PREFIX_USERS + userId;
    }

    public int getUserCoordinate() {
        return userId;
    }

    public int getUserId() {
        return userId;
    }

    public void addMessageTopics(List<String> topics) {
        // Only 0 is skipped here, so a negative id reaches getUserTopic and throws.
        if (getUserCoordinate() != USER_ID_UNDEFINED) {
            topics.add(getUserTopic(getUserCoordinate()));
        }
    }

    @Override
    public boolean isBroadcastMessage() {
        // Both conditions must hold, so any message with a user id set is never a broadcast,
        // whatever the parent class says.
        return getUserCoordinate() == USER_ID_UNDEFINED &&
                super.isBroadcastMessage(); // maybe it's not user message at all!
    }
}
