/*
 * Maps a hashtag to a search link on one of four sites, each with its own format template; getLink
 * fills the template with the transformed tag. Three sources URL-encode the tag as UTF-8, while
 * MY_TRADE only drops the tag's first character. getHashtagSourceByUrl picks the source whose site
 * the given URL belongs to.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.newsfeed.util.NewsFeedUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jetbrains.annotations.NonNls;

public enum HashtagSource {

    TWITTER("https://twitter.com/search?q=%s"),
    YOUTUBE("https://www.youtube.com/results?q=%s"),
    TUMBLR("https://www.tumblr.com/search/%s"),
    MY_TRADE("https://mytrade.com/search/all/%s") {
        @Override
        protected String transformHashtag(String hashtag) {
            // Example: "#abc" becomes "abc", with no encoding applied.
            return hashtag.substring(1); //remove # symbol
        }
    };

    @NonNls
    private static final Logging log = Logging.getLogging(HashtagSource.class);

    private final String template;

    HashtagSource(String template) {
        this.template = template;
    }

    public String getLink(String hashtag) {
        return String.format(template, transformHashtag(hashtag));
    }

    protected String transformHashtag(String hashtag) {
        String encodedHashtag;
        try {
            // Example: "#abc" becomes "%23abc", since URLEncoder encodes '#'.
            encodedHashtag = URLEncoder.encode(hashtag, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("Can't encode hashtag: " + hashtag, e);
            // If encoding fails, the raw tag goes into the link unencoded.
            encodedHashtag = hashtag;
        }
        return encodedHashtag;
    }

    /**
     * The checks run in the order Twitter, YouTube, Tumblr, then the configured or built-in
     * MyTrade URL, and the first match wins. When nothing matches, an error is logged and null is
     * returned, so callers must handle null.
     */
    public static HashtagSource getHashtagSourceByUrl(String url, String myTradeConfiguredUrl) {
        if (NewsFeedUtil.isTwitterUrl(url)) {
            return TWITTER;
        } else if (NewsFeedUtil.isYouTubeUrl(url)) {
            return YOUTUBE;
        } else if (NewsFeedUtil.isTumblrUrl(url)) {
            return TUMBLR;
        } else if (NewsFeedUtil.isMyTradeConfiguredOrStaticUrl(url, myTradeConfiguredUrl)) {
            return MY_TRADE;
        } else {
            log.error("Can't find HashtagSource for Url: " + url);
        }
        return null;
    }

}
