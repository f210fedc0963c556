/*
 * Tells the news feed system either to hide a post or to show it again; the post is identified by
 * its key and the action is chosen by the hidden flag.
 */
package com.fenvetro.tos.newsfeed.messages.system;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;

/**
 * Message related to hiding or showing a post
 */
public class NewsFeedHiddenPostMessage extends NewsFeedSystemMessage {
    private static final long serialVersionUID = 7388473351221484918L;

    private final NewsFeedItem.Key postKey;
    private final boolean hidden;

    public NewsFeedHiddenPostMessage(NewsFeedItem.Key postKey, boolean hidden) {
        this.postKey = postKey;
        this.hidden = hidden;
    }

    public NewsFeedItem.Key getPostKey() {
        return postKey;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Reads the source id and the post hash from the key, so a null key makes toString throw.
     */
    @Override
    public String toString() {
        return "NewsFeedHiddenPostMessage{" +
                "postKey sourceId=" + postKey.getSourceId() +
                ", postKey postHash=" + postKey.getPostHash() +
                ", hidden=" + hidden +
                '}';
    }
}
