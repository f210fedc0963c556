package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.gui.util.Browser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;

/**
 * Turns hashtags and $-symbols into links and opens clicked links in the browser.
 */
public class NewsFeedHyperlinkHandler {

    @NonNls
    private static final String HASHTAG_SIGNS_STR = "#$";

    /**
     * An optional leading non-word char, then either '#' with word chars or a lone '$', then at
     * least one letter.
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("\\W?((#\\w*)|\\$)[a-zA-Z]+\\w*");

    @NonNls
    private static final String HTML_TAG_TEMPLATE = "<a href=\"%s\">%s</a>";

    private final String newsFeedUrl;

    NewsFeedHyperlinkHandler(String newsFeedUrl) {
        this.newsFeedUrl = newsFeedUrl;
    }

    /**
     * This method takes string that may contain hashtag '#' or instrument symbol '$' marks and returns this string
     * with hashtags or instrument symbols surrounded with html <a> tags. This allows them to be clickable.
     * <p>
     * A non-word character matched just before the '#' or '$' mark is kept outside of the tag.
     * @param text the text that may contain hashtags or instrument symbols.
     * @return string with hashtags and instrument symbols surrounded with html <a> tags.
     */
    public static String wrapHashtagsToHyperlinks(String text) {
        // text must not be null. Example: "Buy $AAPL" becomes "Buy <a href="$AAPL">$AAPL</a>".
        final Matcher m = HASHTAG_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (m.find()) {
            String hashtag = m.group(0);
            int endIndex = m.start();
            // If the match starts with the leading non-word char, it is dropped from the link and
            // kept in the copied text. So " #news" keeps its space before the tag.
            if (!HASHTAG_SIGNS_STR.contains(Character.toString(hashtag.charAt(0)))) {
                hashtag = hashtag.substring(1);
                endIndex++;
            }
            sb.append(text, last, endIndex);
            // The href equals the tag text; openUrl later reads it back from the event
            // description.
            String htmlTag = String.format(HTML_TAG_TEMPLATE, hashtag, hashtag);
            sb.append(htmlTag);
            last = m.end();
        }
        // Copies the tail after the last match, or the whole text when nothing matched.
        sb.append(text.substring(last));
        return sb.toString();
    }

    /**
     * Only activation counts. Real URLs go straight to the browser. Hashtags need both an item URL
     * and a matching HashtagSource, otherwise nothing opens.
     */
    void openUrl(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (isURLEvent(e)) {
                Browser.openURL(e.getURL().toExternalForm());
            } else if (isHashtagEvent(e) && newsFeedUrl != null) {
                final HashtagSource hashtagSource = HashtagSource.getHashtagSourceByUrl(newsFeedUrl, null);
                if (hashtagSource != null) {
                    final String link = hashtagSource.getLink(e.getDescription());
                    Browser.openURL(link);
                }
            }
        }
    }

    public static boolean isURLEvent(HyperlinkEvent event) {
        return event.getURL() != null;
    }

    /**
     * Counts as a hashtag only with no URL and a description fully matching the pattern.
     */
    public static boolean isHashtagEvent(HyperlinkEvent event) {
        return event.getURL() == null &&
            isHashtag(event.getDescription());
    }

    private static boolean isHashtag(String text) {
        return HASHTAG_PATTERN.matcher(text).matches();
    }
}
