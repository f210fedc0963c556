/*
 * Defines the video kind of feed item: besides the shared base fields it carries a view count, a
 * duration and a URL, fixes its type to VIDEO, and takes part in visitor dispatch.
 */
package com.fenvetro.tos.data.newsfeed.items;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;

public class VideoNewsFeedItem extends NewsFeedItem implements UrlStringProvider {
    private static final long serialVersionUID = 1663371740301975284L;

    /**
     * Both numbers are stored as given; the constructor applies no range or sign check.
     */
    private final long viewsNumber;
    private final long duration;
    private final String url;

    public VideoNewsFeedItem(int sourceId, long timestamp, int postHash,
                             String title, int thumbnailId, String text, Status status,
                             long viewsNumber, long duration, String url)
    {
        super(sourceId, timestamp, postHash,
                title, thumbnailId, text, status,
                NewsFeedType.VIDEO);
        this.viewsNumber = viewsNumber;
        this.duration = duration;
        this.url = url;
    }

    public long getViewsNumber() {
        return viewsNumber;
    }

    public long getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public VideoNewsFeedItem cloneWithStatus(Status status) {
        return new VideoNewsFeedItem(sourceId, timestamp, postHash, title, thumbnailId, text, status, viewsNumber, duration, url);
    }

    @Override
    public <T> T accept(NewsFeedItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
