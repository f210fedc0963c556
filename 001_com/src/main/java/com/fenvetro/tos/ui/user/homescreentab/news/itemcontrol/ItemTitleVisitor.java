/*
 * Produces a header string for each news feed item kind through the visitor. Articles, videos and
 * social updates name their source by putting the item title into a localized template.
 * Single-article and single-video items get a fixed label without the title, and every event item
 * gets the same upcoming-event label.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.data.newsfeed.items.ArticleNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItemVisitor;
import com.fenvetro.tos.data.newsfeed.items.SocialNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.VideoNewsFeedItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.newsfeed.items.SingleArticleNewsFeedItem;
import com.fenvetro.tos.newsfeed.items.SingleVideoNewsFeedItem;

public abstract class ItemTitleVisitor implements NewsFeedItemVisitor<String> {

    /**
     * These are localized templates; in the visit methods, String.format fills each %s entry with
     * the item's getTitle() result.
     */
    static final String ARTICLE_TITLE = LocalizerHook.getString_u("userbase.homescreentab.news.itemcontrol.ItemTitle.ArticleTitle", "Article from %s");
    static final String SINGLE_ARTICLE_TITLE = LocalizerHook.getString_u("userbase.homescreentab.news.itemcontrol.ItemTitle.SingleArticleTitle", "Article:");
    static final String VIDEO_TITLE = LocalizerHook.getString_u("userbase.homescreentab.news.itemcontrol.ItemTitle.VideoTitle", "Video from %s");
    static final String SINGLE_VIDEO_TITLE = LocalizerHook.getString_u("userbase.homescreentab.news.itemcontrol.ItemTitle.SingleVideoTitle", "Video:");
    static final String SOCIAL_TITLE = LocalizerHook.getString_u("userbase.homescreentab.news.itemcontrol.ItemTitle.SocialTitle", "Update from %s");
    static final String EVENT_TITLE = LocalizerHook.getString_u("userbase.homescreentab.news.itemcontrol.ItemTitle.EventTitle", "Coming up soon:");
    static final String PAST_EVENT_TITLE = LocalizerHook.getString_u("userbase.homescreentab.news.itemcontrol.ItemTitle.PastEventTitle", "Event:");

    @Override
    public String visit(ArticleNewsFeedItem articleNewsFeedItem) {
        // The single subtype is checked first because it is also an ArticleNewsFeedItem and would
        // otherwise get the "Article from" template.
        if (articleNewsFeedItem instanceof SingleArticleNewsFeedItem) {
            return SINGLE_ARTICLE_TITLE;
        }
        return String.format(ARTICLE_TITLE, articleNewsFeedItem.getTitle());
    }

    @Override
    public String visit(EventNewsFeedItem eventNewsFeedItem) {
        // The item is not inspected, so every event gets this label whatever its time.
        return EVENT_TITLE;
    }

    @Override
    public String visit(SocialNewsFeedItem socialNewsFeedItem) {
        return String.format(SOCIAL_TITLE, socialNewsFeedItem.getTitle());
    }

    @Override
    public String visit(VideoNewsFeedItem videoNewsFeedItem) {
        // As with articles, the single video subtype returns its fixed label before the template
        // is used.
        if (videoNewsFeedItem instanceof SingleVideoNewsFeedItem) {
            return SINGLE_VIDEO_TITLE;
        }
        return String.format(VIDEO_TITLE, videoNewsFeedItem.getTitle());
    }
}
