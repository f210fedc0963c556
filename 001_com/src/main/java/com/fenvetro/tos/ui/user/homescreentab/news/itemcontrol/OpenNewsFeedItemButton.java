/*
 * Builds an icon button that opens a news feed item's url and records an analytics event for the
 * click. The constructor accepts only items that provide a url and reads that url once, so the
 * click handler always opens the value captured at construction. On each click the item is passed
 * through a shared visitor that picks an analytics path for its kind, and the path is reported
 * only when the visitor returns one.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.data.newsfeed.items.ArticleNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItemVisitor;
import com.fenvetro.tos.data.newsfeed.items.SocialNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.UrlStringProvider;
import com.fenvetro.tos.data.newsfeed.items.VideoNewsFeedItem;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.util.Optional;

import org.jetbrains.annotations.NonNls;

public class OpenNewsFeedItemButton extends IconButton {
    /**
     * The visitor keeps no state, so one static instance serves every button.
     */
    private static final NewsFeedItemVisitor<Optional<String[]>> OPEN_REPORT_VISITOR =
            new OpenReportVisitor();

    OpenNewsFeedItemButton(ContextDescriptor cd, NewsFeedItem item, IconFontCharacter iconCharacter) {
        super(iconCharacter);
        // The item type is checked when the button is built rather than on click, so a wrong item
        // fails as soon as the panel is created.
        if (item instanceof UrlStringProvider) {
            final String url = ((UrlStringProvider) item).getUrl();
            AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL,
                    "tos:homescreen");
            // noinspection ConstantConditions
            addActionListener(e -> {
                Browser.openURL(url);
                // Event items map to an empty Optional, so opening an event sends no analytics
                // report.
                item.accept(OPEN_REPORT_VISITOR).ifPresent(reporter::report);
            });
        } else {
            // Any item that does not implement UrlStringProvider is rejected, because the button
            // would have nothing to open.
            throw new IllegalArgumentException("Cannot get url for " + item.getClass().getName());
        }
    }

    /**
     * Maps each news feed item kind to the analytics path reported when it is opened, with one
     * visit method per kind.
     */
    @NonNls
    private static class OpenReportVisitor implements NewsFeedItemVisitor<Optional<String[]>> {

        @Override
        public Optional<String[]> visit(ArticleNewsFeedItem articleNewsFeedItem) {
            return Optional.of(new String[] {"general", "home screen", "news feed", "articles",
                    "open article"});
        }

        @Override
        public Optional<String[]> visit(EventNewsFeedItem eventNewsFeedItem) {
            // Event items have no analytics path, so nothing is reported for them.
            return Optional.empty();
        }

        @Override
        public Optional<String[]> visit(SocialNewsFeedItem socialNewsFeedItem) {
            return Optional.of(new String[] {"general", "home screen", "news feed", "social",
                    "open post"});
        }

        @Override
        public Optional<String[]> visit(VideoNewsFeedItem videoNewsFeedItem) {
            return Optional.of(new String[] {"general", "home screen", "news feed", "video",
                    "launch video"});
        }
    }
}
