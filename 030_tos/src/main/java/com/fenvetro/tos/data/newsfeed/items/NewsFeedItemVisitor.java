/*
 * Declares one visit overload per concrete item kind, each returning a result type the caller
 * chooses.
 */
package com.fenvetro.tos.data.newsfeed.items;

public interface NewsFeedItemVisitor<T> {
    T visit(ArticleNewsFeedItem record);
    T visit(EventNewsFeedItem record);
    T visit(SocialNewsFeedItem record);
    T visit(VideoNewsFeedItem record);
}
