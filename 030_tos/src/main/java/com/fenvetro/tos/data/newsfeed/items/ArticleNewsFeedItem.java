/*
 * Defines the article kind of feed item, which adds only a URL to the shared base fields, fixes
 * its type to ARTICLE and takes part in visitor dispatch.
 */
package com.fenvetro.tos.data.newsfeed.items;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;

public class ArticleNewsFeedItem extends NewsFeedItem implements UrlStringProvider {
    private static final long serialVersionUID = 3452385819145982539L;

    private final String url;

    public ArticleNewsFeedItem(int sourceId, long timestamp, int postHash,
            String title, int thumbnailId, String text, Status status, String url)
    {
        super(sourceId, timestamp, postHash,
                title, thumbnailId, text, status,
                NewsFeedType.ARTICLE);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public ArticleNewsFeedItem cloneWithStatus(Status status) {
        return new ArticleNewsFeedItem(sourceId, timestamp, postHash, title, thumbnailId, text, status, url);
    }

    @Override
    public <T> T accept(NewsFeedItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
