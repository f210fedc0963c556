/*
 * Base class for news feed system messages. Every subclass shown here inherits the
 * NEWS_FEED_SYSTEM category and does not override it.
 */
package com.fenvetro.tos.newsfeed.messages.system;

import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;

/**
 * NewsFeed system message
 */
public abstract class NewsFeedSystemMessage extends MessageBase {
    private static final long serialVersionUID = 8022366599756340726L;

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.NEWS_FEED_SYSTEM;
    }
}
