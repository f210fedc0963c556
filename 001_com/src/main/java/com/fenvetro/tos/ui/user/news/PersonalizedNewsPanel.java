/*
 * Lays out a horizontal split with a news list on the left and a detail view on the right.
 * Choosing an entry in the list calls showDetails, which hands that entity and the model's related
 * news to the detail side. New lists and new bodies coming from outside are forwarded to the
 * matching child. The sort mode is saved and restored through preferences. A clone made by
 * copyPanelViewState, once registered through setPreferredView on a panel, lets that panel take
 * the clone's list and detail view state when loading completes.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.ui.controls.border.SegmentSeparatorBorder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.centrals.personalizednews.PersonalizedNewsModel;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JSplitPane;

import org.jetbrains.annotations.NonNls;

/**
 *  Personalized news panel contains list of news and detailed view.
 */
public class PersonalizedNewsPanel extends CustomPanel implements Configurable, DigestsLoadCompletionListener {

    @NonNls
    public static final String CONFIG_NODE_NAME = "PERSONALIZED_NEWS_PANEL";

    /**
     * This is stored under the key "SORT_MODE", with BY_RELEVANCE passed as the default.
     */
    @NonNls
    private static final Node<PersonalizedNewsModel.SortMode> SORT_MODE_PREFERENCE =
            Node.ofEnum("SORT_MODE", PersonalizedNewsModel.SortMode.BY_RELEVANCE, PersonalizedNewsModel.SortMode.class);

    /**
     * The two minimum widths are handed to setMinWidth, which wraps them in a FontSizeDimension.
     */
    private static final float SPLIT_PANE_LEFT_MIN_WIDTH = 20;
    private static final float SPLIT_PANE_RIGHT_MIN_WIDTH = 24;
    /**
     * A JSplitPane resize weight of 0.5 splits extra width evenly, while 0.4 gives 40% to the list
     * and 60% to the details.
     */
    private static final float SPLIT_PANE_RESIZE_WEIGHT = .5f;
    private static final float SPLIT_PANE_DETACH_RESIZE_WEIGHT = .4f;

    private final ContextDescriptor cd;
    private final PersonalizedNewsModel newsModel;
    /**
     * This flag is passed to both children and also selects the resize weight.
     */
    private final boolean hasOwnScrollBar;
    private PNewsListsPanel newsListPanel;
    private PNewsDetailedListPanel newsDetailsPanel;
    /**
     * This stays null until setPreferredView is called, and onLoadCompletion does nothing while it
     * is null.
     */
    private PersonalizedNewsPanel parentPanel;

    public PersonalizedNewsPanel(ContextDescriptor parentCd, PersonalizedNewsModel newsModel, boolean hasOwnScrollBar) {
        // A child context is derived from the caller's, so listeners registered here live in this
        // panel's own context.
        this.cd = new ContextDescriptor(parentCd);
        this.newsModel = newsModel;
        this.hasOwnScrollBar = hasOwnScrollBar;
        buildPanels();
    }

    public void setNewsList(List<PersonalizedNewsEntity> symbolNews, List<PersonalizedNewsEntity> industryNews) {
        newsListPanel.newsUpdated(symbolNews, industryNews);
    }

    public void newsBodiesUpdated() {
        newsDetailsPanel.newsUpdated();
    }

    private void buildPanels() {
        // The list panel gets showDetails as its selection callback and this panel as a further
        // argument.
        newsListPanel = new PNewsListsPanel(cd, this::showDetails, hasOwnScrollBar, this);
        // Setting min-widths to split pane components.
        setMinWidth(newsListPanel, SPLIT_PANE_LEFT_MIN_WIDTH);
        newsDetailsPanel = new PNewsDetailedListPanel(cd, hasOwnScrollBar);
        setMinWidth(newsDetailsPanel, SPLIT_PANE_RIGHT_MIN_WIDTH);
        // Both children must already exist here, because the split pane takes them as its left and
        // right components.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, newsListPanel, newsDetailsPanel);
        splitPane.setResizeWeight(hasOwnScrollBar ? SPLIT_PANE_DETACH_RESIZE_WEIGHT : SPLIT_PANE_RESIZE_WEIGHT);
        // Every change to the divider location is reported, whether the user drags it or code
        // moves it.
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> PNewsAnalyticsReporter.get(cd).reportResize());

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
        setBorder(new SegmentSeparatorBorder(false, false, true, false));
    }

    private void setMinWidth(CustomPanel panel, float width) {
        // Only the width is fixed; the second dimension is left null.
        panel.setLayoutSizeSchemeGetter(new FixedResourceGetter(new LayoutSizeSchemeImpl(null, new FontSizeDimension(width, null))));
    }

    private void showDetails(PersonalizedNewsEntity newsEntity) {
        newsDetailsPanel.setNews(newsEntity, newsModel.getRelatedNews(newsEntity));
    }

    /**
     * Sets the panel whose view state is applied to this panel when loading completes.
     */
    public void setPreferredView(PersonalizedNewsPanel parentPanel) {
        this.parentPanel = parentPanel;
    }

    @Override
    public void loadConfiguration(Preferences prefs) {
        newsModel.setSortMode(prefs.get(SORT_MODE_PREFERENCE));
    }

    @Override
    public void storeConfiguration(Preferences prefs) {
        prefs.put(SORT_MODE_PREFERENCE, newsModel.getSortMode());
    }

    @Override
    public void onLoadCompletion() {
        if (parentPanel != null) {
            // The state is copied from the other panel's children into this panel's children, list
            // first and then details.
            newsListPanel.setViewState(parentPanel.newsListPanel);
            newsDetailsPanel.setViewState(parentPanel.newsDetailsPanel);
        }
    }

    public static PersonalizedNewsPanel copyPanelViewState(ContextDescriptor cd, PersonalizedNewsPanel panel) {
        // The constructor builds fresh children, and both fields are then replaced with copies of
        // the source panel's list and detail view state under the given context.
        PersonalizedNewsPanel copy = new PersonalizedNewsPanel(cd, null, panel.hasOwnScrollBar);
        copy.newsListPanel = PNewsListsPanel.copyPanelViewState(cd, panel.newsListPanel);
        copy.newsDetailsPanel = PNewsDetailedListPanel.copyPanelViewState(cd, panel.newsDetailsPanel);
        return copy;
    }
}
