/*
 * A tabbed pane whose first tab, "All updates", holds the news pane; one extra tab is added for
 * each news type seen, ordered by NewsFeedType's natural order. One agent follows the selected
 * filter and feeds new and changed items to the layered pane. A second agent only watches incoming
 * items so missing type tabs can be added. Selecting a tab sets the filter (null for all), reloads
 * the items and reports the tab to analytics. Extra tabs carry no component, and tab index i above
 * zero maps to activeFilters at i - 1.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.ArticleNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.EventNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItemVisitor;
import com.fenvetro.tos.data.newsfeed.items.SocialNewsFeedItem;
import com.fenvetro.tos.data.newsfeed.items.VideoNewsFeedItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;
import com.fenvetro.tos.ui.user.centrals.newsfeed.NewsFeedAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NewsFeedTabbedPane extends CustomTabbedPane {

    private static final String ALL_UPDATES_HEADER =
        LocalizerHook.getString_u("userbase.homescreentab.news.NewsFeedTabbedPane.AllUpdatesHeader", "All updates");
    private static final String EVENTS_HEADER =
        LocalizerHook.getString_u("userbase.homescreentab.news.NewsFeedTabbedPane.EventsHeader", "Events");
    private static final String SOCIAL_HEADER =
        LocalizerHook.getString_u("userbase.homescreentab.news.NewsFeedTabbedPane.SocialHeader", "Social");
    private static final String VIDEOS_HEADER =
        LocalizerHook.getString_u("userbase.homescreentab.news.NewsFeedTabbedPane.VideosHeader", "Videos");
    private static final String ARTICLES_HEADER =
        LocalizerHook.getString_u("userbase.homescreentab.news.NewsFeedTabbedPane.ArticlesHeader", "Articles");

    private static final NewsFeedItemVisitor<String> TITLE_VISITOR = new TitleVisitor();

    private final NewsFeedLayeredPane layeredPane;
    /**
     * Kept sorted; it mirrors the tabs after the first one.
     */
    private final List<NewsFeedType> activeFilters = new ArrayList<>();
    private final NewsFeedAgent newsFeedAgent;
    /**
     * Null means no type filter, i.e. the first tab.
     */
    private NewsFeedType selectedType;

    public NewsFeedTabbedPane(ContextDescriptor cd) {
        layeredPane = UIName.set(new NewsFeedLayeredPane(cd), "NewsFeedTabbedPane.1");
        addTab(ALL_UPDATES_HEADER, layeredPane);
        newsFeedAgent = new NewsFeedAgent(cd);
        newsFeedAgent.setListener((allUpdatedItems, newItems, changedItems) ->
                putNewsToLayeredPane(newItems, changedItems));
        resetNewsItems();
        NewsFeedAgent newsFeedTabsAgent = new NewsFeedAgent(cd);
        newsFeedTabsAgent
            .setListener((allUpdatedItems, newItems, changedItems) -> createMissingTabs(allUpdatedItems));
        // At startup, tabs come from the first agent's current news; after that, from the second
        // agent's updates.
        createMissingTabs(newsFeedAgent.getNews());

        AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, "tos:homescreen");
        addChangeListener(al -> {
            int selectedTabIndex = getSelectedIndex();
            String tabReportName;
            if (selectedTabIndex == 0) {
                selectedType = null;
                tabReportName = "all updates";
            }
            else {
                // Offset by one because the first tab is the unfiltered one.
                selectedType = activeFilters.get(selectedTabIndex - 1);
                tabReportName = getReportName(selectedType);
            }
            newsFeedAgent.setFeedType(selectedType);
            resetNewsItems();
            reporter.report("general", "home screen", "news feed", tabReportName);
        });
    }

    private void resetNewsItems() {
        layeredPane.setNewsItems(newsFeedAgent.getNews());
    }

    private void putNewsToLayeredPane(
        Collection<NewsFeedItem> newItems,
        Collection<NewsFeedItem> changedItems)
    {
        // Re-reads the agent's current list and passes it as the sorted, filtered list the layered
        // pane expects.
        List<NewsFeedItem> sortedFilteredCurrentItems = newsFeedAgent.getNews();
        layeredPane.processNews(newItems, changedItems, sortedFilteredCurrentItems);
    }

    private void createMissingTabs(Collection<NewsFeedItem> newsFeedItems) {
        for (NewsFeedItem item : newsFeedItems) {
            NewsFeedType type = item.getType();
            // Only the first item of each type adds a tab.
            int typeIndex = activeFilters.indexOf(type);
            if (typeIndex == -1) {
                activeFilters.add(type);
                // Sort first, then index + 1 gives the tab position; for example, if ARTICLE sorts
                // before the existing filters, it lands at index 0 and its tab at 1, right after
                // "All updates".
                Collections.sort(activeFilters);
                int insertIndex = activeFilters.indexOf(item.getType()) + 1;
                // The title is chosen by item class through the visitor; the tab is added with a
                // null component.
                insertTab(item.accept(TITLE_VISITOR), null, null, null, insertIndex);
            }
        }
    }

    /**
     * Maps each item class to its localized tab title.
     */
    private static class TitleVisitor implements NewsFeedItemVisitor<String> {

        @Override
        public String visit(ArticleNewsFeedItem articleNewsFeedItem) {
            return ARTICLES_HEADER;
        }

        @Override
        public String visit(EventNewsFeedItem eventNewsFeedItem) {
            return EVENTS_HEADER;
        }

        @Override
        public String visit(SocialNewsFeedItem socialNewsFeedItem) {
            return SOCIAL_HEADER;
        }

        @Override
        public String visit(VideoNewsFeedItem videoNewsFeedItem) {
            return VIDEOS_HEADER;
        }
    }

    /**
     * Maps a type to its analytics tab name; any type without a case throws
     * IllegalArgumentException.
     */
    private static String getReportName(NewsFeedType type) {
        switch (type) {
            case SOCIAL:
                return "social";
            case VIDEO:
                return "video";
            case ARTICLE:
                return "articles";
            case EVENT:
                return "events";
            default:
                throw new IllegalArgumentException("Unexpected NewsFeedType: " + type);
        }
    }
}
