/*
 * Defines the social kind of feed item, which adds only a URL to the shared base fields, fixes its
 * type to SOCIAL and takes part in visitor dispatch.
 */
package com.fenvetro.tos.data.newsfeed.items;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;

public class SocialNewsFeedItem extends NewsFeedItem implements UrlStringProvider {
    private static final long serialVersionUID = 537444143882344345L;

    private final String url;

    public SocialNewsFeedItem(int sourceId, long timestamp, int postHash,
                              String title, int thumbnailId, String text, Status status, String url)
    {
        super(sourceId, timestamp, postHash,
                title, thumbnailId, text, status,
                NewsFeedType.SOCIAL);
        this.url = url;
    }

    @Override
    public SocialNewsFeedItem cloneWithStatus(Status status) {
        return new SocialNewsFeedItem(sourceId, timestamp, postHash, title, thumbnailId, text, status, url);
    }

    @Override
    public <T> T accept(NewsFeedItemVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public String getUrl() {
        return url;
    }
}
