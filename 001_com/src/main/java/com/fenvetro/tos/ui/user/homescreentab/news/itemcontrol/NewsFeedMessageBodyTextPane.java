/*
 * Shows a feed item's body as HTML, with clickable links and hashtags. One hyperlink listener
 * opens web links, and opens hashtags through the item's URL when it has one. A second listener
 * reports analytics for the same clicks. The styled HTML document is installed before the text is
 * set, so the link CSS applies to the parsed content. Hashtags are wrapped in anchors just before
 * setText, and the hover listener is refreshed once those links exist.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.UrlStringProvider;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.html.HtmlColorGetter;
import com.fenvetro.tos.ui.user.util.html.HyperlinkHoverStyleListener;

import java.awt.Color;

import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class NewsFeedMessageBodyTextPane extends MultilineLabelPane {

    private static final String SINGLE_QUOTE = "'";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String MORE_INFO = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.time.timeleftuntil.EventPanel.moreInfo", "More info");
    private static final ResourceGetter<String> HTML_LINK_HTML_COLOR =
        new HtmlColorGetter(ColorKey.D_148, ColorKey.B_209);
    private static final String CSS_A =
        "A {font-size: %d pt; font-weight: normal; font-family: 'Open Sans CJK Emoji'; text-decoration: underline; "
            + "color: %s}";
    private static final ResourceGetter<Color> LINK_HOVER_COLOR =
        new SimpleColorGetter(ColorKey.D_102, ColorKey.B_202);

    public NewsFeedMessageBodyTextPane(ContextDescriptor cd, NewsFeedItem item) {
        // This stays null for items that do not provide a URL. The handler then ignores hashtag
        // clicks and still opens ordinary links.
        String newsFeedUrlString = null;

        if (item instanceof UrlStringProvider) {
            newsFeedUrlString = ((UrlStringProvider)item).getUrl();
        }
        final NewsFeedHyperlinkHandler hyperlinkHandler = new NewsFeedHyperlinkHandler(newsFeedUrlString);
        addHyperlinkListener(hyperlinkHandler::openUrl);

        final AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, "tos:homescreen");
        // Only ACTIVATED events are reported. The two checks cannot both be true, because a
        // hashtag event requires a null URL.
        addHyperlinkListener(event -> {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                if (NewsFeedHyperlinkHandler.isURLEvent(event)) {
                        reporter.report("general", "home screen", "news feed", "hyperlink clicked");
                    }

                if (NewsFeedHyperlinkHandler.isHashtagEvent(event)) {
                    reporter.report("general", "home screen", "news feed", "hashtag clicked");
                }
            }
        });
        // setEditorKit installs a fresh default document, so it must come before setDocument, or
        // the styled document would be replaced.
        setEditorKit(new HTMLEditorKit());
        // The link rule has to be in the style sheet before setText parses the HTML.
        setDocument(createStyledHtmlDocument());
        setAutoFitWidth(true);
        setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        setBorder(new EmptyBorder(1, 1, 1, 1));
        final HyperlinkHoverStyleListener cssStyleListener = new HyperlinkHoverStyleListener(this, LINK_HOVER_COLOR);
        addMouseMotionListener(cssStyleListener);
        addMouseListener(cssStyleListener);
        // Wrapping runs on the assembled body, including the event text and the More info anchor.
        setText(NewsFeedHyperlinkHandler.wrapHashtagsToHyperlinks(getBodyText(item)));
        // Called after setText so the hover listener works with the links just created.
        cssStyleListener.refresh();
    }

    private Document createStyledHtmlDocument()
    {
        final HTMLDocument htmlDocument = new HTMLDocument();
        final StyleSheet styleSheet = htmlDocument.getStyleSheet();
        // The link colour is resolved once, for the look and feel current at construction.
        final String htmlColor = LAFUtil.resolve(LAFUtil.getCurrent(this), HTML_LINK_HTML_COLOR);
        // With a regular font size of 13, for example, the rule starts "A {font-size: 13 pt;", and
        // the resolved colour fills in the color value.
        styleSheet.addRule(String.format(CSS_A, getFontSize(), htmlColor));
        return htmlDocument;
    }

    private int getFontSize()
    {
        // The float size is cut to an int by the cast, so 12.8 becomes 12.
        return (int)LAFUtil.getCurrent(this).getFontSizeResolver().getFontSizeValue(FontSize.REGULAR);
    }

    /**
     * For an event item, the text is followed by "<br>" only when it is not blank, and then by a
     * More info link only when the URL is not blank. Both blank gives an empty string. Other items
     * return their text unchanged.
     */
    private String getBodyText(NewsFeedItem item) {
        if (item instanceof EventNewsFeedItem) {
            final EventNewsFeedItem eventItem = (EventNewsFeedItem)item;
            final StringBuilder builder = new StringBuilder();
            final String txt = eventItem.getText();
            if (StringUtils.isNotBlank(txt)) {
                builder.append(txt).append("<br>");
            }

            final String url = eventItem.getUrl();
            if (StringUtils.isNotBlank(url)) {
                // The URL goes through getQuotedString so that it ends up as one double-quoted,
                // escaped attribute value.
                builder.append(String.format("<a href=%s>%s</a>", getQuotedString(url), MORE_INFO));
            }
            return builder.toString();
        } else {
            return item.getText();
        }
    }

    /**
     * Strips one pair of matching surrounding quotes, HTML-escapes the rest and wraps it in double
     * quotes. For example, 'a&b' becomes "a&amp;b". The length check keeps a lone quote from
     * counting as both ends.
     */
    private static String getQuotedString(String str) {
        String value = str;
        if (value.length() >= 2
            && ((value.startsWith(SINGLE_QUOTE) && value.endsWith(SINGLE_QUOTE))
            || (value.startsWith(DOUBLE_QUOTE) && value.endsWith(DOUBLE_QUOTE))))
        {
            value = value.substring(1, value.length() - 1);
        }

        // escapeHtml4 turns any inner double quote into &quot;, so it cannot end the href
        // attribute early.
        return DOUBLE_QUOTE + StringEscapeUtils.escapeHtml4(value) + DOUBLE_QUOTE;
    }
}
