/*
 * Holds an account id and maps it to and from topics of the form "accounts.<id>". Subclasses
 * inherit topic registration and a broadcast check that can pass only when the id is zero.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.api.InvalidUsageException;

import java.util.List;

public abstract class AccountMessageBase extends MessageBase {
    private static final long serialVersionUID = -5295694247267621330L;

    private final int accountId;

    protected AccountMessageBase(int accountId) {
        this.accountId = accountId;
    }

    public static String getAccountTopic(int accountId) {
        // Zero and negative ids have no topic, so callers must check the id first, as
        // addMessageTopics does.
        if (accountId <= 0)
            throw new InvalidUsageException("undefined account");
        return "accounts." + accountId;
    }

    /**
     * Inverse of getAccountTopic: "accounts.42" gives 42, while null, another prefix or a suffix
     * such as "accounts.x" gives 0.
     */
    public static int getAccountCoordinate(String topic) {
        if (topic == null || !topic.startsWith("accounts."))
            return 0;
        try {
            return Integer.parseInt(topic.substring("accounts.".length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getAccountCoordinate() {
        return accountId;
    }

    public void addMessageTopics(List<String> topics) {
        if (getAccountCoordinate() > 0)
            topics.add(getAccountTopic(getAccountCoordinate()));
    }

    @Override
    public boolean isBroadcastMessage() {
        // Any nonzero id, negative included, makes the message non-broadcast; with id 0 the
        // superclass decides.
        return getAccountCoordinate() == 0 && super.isBroadcastMessage();
    }
}
