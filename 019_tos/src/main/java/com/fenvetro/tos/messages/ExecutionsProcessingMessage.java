/*
 * Wraps an account id in a non-broadcast message and gives it a single fixed topic, which callers
 * can read statically without an instance.
 */
package com.fenvetro.tos.messages;

import java.util.List;

public class ExecutionsProcessingMessage extends MessageBase {
    private static final long serialVersionUID = -2004903354744134669L;

    private static final String TOPIC = "executions.processing";

    static public String getTopic() { return TOPIC; }

    private final int accountId;

    public ExecutionsProcessingMessage(int accountId) {
        this.accountId = accountId;
    }

    public int getAccountId() {
        return accountId;
    }

    @Override
    public boolean isBroadcastMessage() {
        return false;
    }

    @Override
    public void addMessageTopics(List<String> topics) {
        // Appends to the caller's list rather than replacing it, so topics added earlier stay in
        // place.
        topics.add(getTopic());
    }

    @Override
    public String toString() {
        // The account id is shown after an A# prefix.
        return "ExecutionsProcessingMessage{A#" + accountId + "}";
    }
}
