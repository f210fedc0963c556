/*
 * A concrete video news feed item that passes all ten constructor arguments, including views,
 * duration and the video link, to the parent unchanged and in order. It adds no state or behaviour
 * of its own.
 */
package com.fenvetro.tos.newsfeed.items;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.VideoNewsFeedItem;

/**
 * Single video news feed item
 */
public class SingleVideoNewsFeedItem extends VideoNewsFeedItem {
    private static final long serialVersionUID = -4153717507623235258L;

    public SingleVideoNewsFeedItem(int sourceId,
                                   long postTimestamp,
                                   int postHash,
                                   String header,
                                   int categoryId,
                                   String body, NewsFeedItem.Status status,
                                   long views, long duration, String videoLink) {
        super(sourceId, postTimestamp, postHash, header, categoryId, body, status, views, duration, videoLink);
    }
}
