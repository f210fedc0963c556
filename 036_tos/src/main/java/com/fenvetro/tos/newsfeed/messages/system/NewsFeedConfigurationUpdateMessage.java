/*
 * Carries no data of its own; its type alone signals a news feed source configuration update, and
 * toString shows only the inherited messageTime field.
 */
package com.fenvetro.tos.newsfeed.messages.system;

/**
 * Message related to NewsFeed source configuration update
 */
public class NewsFeedConfigurationUpdateMessage extends NewsFeedSystemMessage {
    private static final long serialVersionUID = -1058486190038940193L;

    public NewsFeedConfigurationUpdateMessage() {
    }

    @Override
    public String toString() {
        return "NewsFeedConfigurationUpdateMessage{" +
                "messageTime=" + messageTime +
                '}';
    }
}
