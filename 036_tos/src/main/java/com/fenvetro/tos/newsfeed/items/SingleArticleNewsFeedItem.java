/*
 * A concrete article news feed item that passes all eight constructor arguments to the parent
 * unchanged and in the same order. It adds no state or behaviour of its own, so everything it does
 * comes from the parent article item.
 */
package com.fenvetro.tos.newsfeed.items;

import com.fenvetro.tos.data.newsfeed.items.ArticleNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;

/**
 * Single article news feed item
 */
public class SingleArticleNewsFeedItem extends ArticleNewsFeedItem {
    private static final long serialVersionUID = 714763721714859448L;

    public SingleArticleNewsFeedItem(int sourceId,
                                     long postTimestamp,
                                     int postHash,
                                     String header,
                                     int categoryId,
                                     String body, NewsFeedItem.Status status,
                                     String articleLink) {
        super(sourceId, postTimestamp, postHash, header, categoryId, body, status, articleLink);
    }
}
