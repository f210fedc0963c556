/*
 * Shows a list of news items beside a detail area and keeps a news-history subscription in step
 * with the context's symbol, watch-list and keyword properties. Property changes reach
 * propertyFired, which rebuilds the subscription attributes and passes them to NewsHistoryAgent.
 * The agent calls back newsUpdated, which fetches, sorts and filters the news, refills the list,
 * restores a pending selection through NewsEntityFilter and shows the chosen entity in one of
 * three cards. Divider proportions, video columns and the keyword are saved to and loaded from
 * Preferences. The constructor builds every component before it registers the listeners that drive
 * updates.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.news.NewsHistoryAgent;
import com.fenvetro.tos.ui.user.centrals.news.NewsListener;
import com.fenvetro.tos.ui.user.centrals.news.NewsSubscriptionState;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fullquote.LatestNewsCentral;
import com.fenvetro.tos.ui.user.gadgets.tradertv.CNBCStream;
import com.fenvetro.tos.ui.user.gadgets.tradertv.ReutersStream;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileButton;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.ui.user.watchlist.WatchListPanel;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;
import com.fenvetro.toschart.news.NewsCountAttribute;
import com.fenvetro.toschart.news.NewsKeywordsAttribute;
import com.fenvetro.toschart.news.NewsSourcesAttribute;
import com.fenvetro.toschart.news.NewsSymbolAttribute;
import com.fenvetro.toschart.news.NewsType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The panel displays {@link #newsList list} of {@link NewsEntity news} and the selected news item, which is shown
 * as news text, a big message or an archive video.
 */
public class NewsReaderPanel extends JPanel implements PropertyListener, NewsListener, ConfigurableLayout,
    StackPanelSelectionListener
{
    /**
     * Card keys under which the three detail views are added to view; show and clearNews switch
     * cards by these keys.
     */
    @NonNls
    private static final String NEWS = "NEWS";
    @NonNls
    private static final String BIG_MSG = "BIG MESSAGE";
    @NonNls
    private static final String VIDEO_MSG = "VIDEO MESSAGE";
    @NonNls
    private static final String LAYOUT_NAME = "NewsReaderPanel";
    @NonNls
    private static final String WL_COLUMNS = "COLUMNS";
    /**
     * Default divider proportion along the split axis: a pane 1000 px wide gets its divider at 550
     * px.
     */
    private static final double SPLIT_PROPORTION = 0.55f;
    /**
     * Preference nodes for the stored main and video divider proportions; both fall back to the
     * 0.55 default when nothing is stored.
     */
    private static final Node<Double> SPLIT_PANE_PROPORTION =
        Node.ofDouble("SPLIT_PANE_PROPORTION", SPLIT_PROPORTION);
    private static final Node<Double> SPLIT_VIDEO_PANEL =
        Node.ofDouble("SPLIT_VIDEO_PANEL", SPLIT_PROPORTION);
    /**
     * Index value meaning no list entry is selected.
     */
    public static final int UNSELECTED = -1;
    protected final ContextDescriptor cd;
    private final CardLayout viewCards = new CardLayout();
    private final JPanel view = UIName.set(new JPanel(viewCards),"NewsReaderPanel.9");
    private final MessagePanel msgPanel = UIName.set(new MessagePanel(),"NewsReaderPanel.6");
    /**
     * Set by determineIcon before initLayout, which builds providerLogo from it.
     */
    private Icon icon;
    private final Layout layout;
    private ArchiveVideoPanel videoPanel;
    private SearchNewsByKeywordButton searchNewsByKeywordButton;
    /**
     * Last search keyword; blank means no keyword filter. getSubscriptionAttributes reloads it
     * from the context property on every subscription rebuild.
     */
    private String keyword = "";
    /**
     * Only these keys make propertyFired rebuild the subscription; any other key is ignored.
     */
    private static final Set<Object> FIREABLE_PROPERITES =
        new HashSet<>(Arrays.asList(SymbolProperty.KEY, SymbolFilterProperty.SYMBOLS,
            SymbolFilterProperty.WATCHLIST, SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY));
    protected final NewsListContainer<NewsEntity> newsList;
    protected final NewsPanel newsPanel;
    private JSplitPane splitPane;
    protected NewsSource source;
    protected final NewsType type;
    /**
     * Holds a pending news code, so a requested selection survives list refreshes until it matches
     * or is reset.
     */
    private final NewsEntityFilter filter = new NewsEntityFilter();
    private final NewsHistoryAgent newsHistoryAgent;
    /**
     * Child context that carries the placeholder status text and backs the progress wrapper, kept
     * apart from cd.
     */
    private final ContextDescriptor statusCd;
    /**
     * Recomputed in updateSubscription: true when the watch-list id in the context is nonzero.
     */
    protected boolean isWatchListFilterOn;
    /**
     * Label showing the news provider's logo
     */
    protected JLabel providerLogo;
    private static final String NO_VIDEOS_AVAILABLE_FOR_FILTER =
        LocalizerHook
            .getString_u("userbase.tface.NewsReaderPanel.NoVideosAvailableForFilter", "No videos available for the selected filter.");
    /**
     * Whether the entity last shown was complete; show re-renders the same entity while this is
     * false.
     */
    private boolean shownComplete;

    /**
     * Creates instance of panel linked to given context descriptor.
     */
    public NewsReaderPanel(ContextDescriptor cd) {
        this(cd, NewsReaderPanelParameters.createDefaultPanelParameters());
    }

    /**
     * Creates instance of panel linked to given context descriptor and specific to its content parameters.
     */

    public NewsReaderPanel(ContextDescriptor cd, final NewsReaderPanelParameters parameters) {
        this(cd, parameters, false);
    }

    /**
     * Creates instance of panel linked to given context descriptor and specific to its content parameters.
     */
    public NewsReaderPanel(ContextDescriptor cd, final NewsReaderPanelParameters parameters,
        boolean standalone)
    {
        super(new BorderLayout());
        this.cd = cd;
        this.layout = parameters.getLayout();
        this.source = parameters.getSource();
        this.type = parameters.getType();
        // Must run before initLayout, because providerLogo is created from icon.
        determineIcon();
        ConfigurationPoint.registerChildComponent(cd, this);
        // Symbol key and group binding is skipped for standalone panels; the symbol filter binding
        // always happens.
        if (!standalone) {
            SymbolProperty.bindKeyAndGroup(cd);
        }
        SymbolFilterProperty.bind(cd);
        statusCd = new ContextDescriptor(cd);
        TosPlaceholderStatusKeyUtil.bind(statusCd, true);
        newsHistoryAgent = NewsHistoryAgent.createAgent(cd);
        newsPanel = UIName.set(new NewsPanel(),"NewsReaderPanel.3");
        // The list must exist before initLayout, which places its component in the grid.
        newsList = createNewsList(parameters.getNewsListPresentationMode());
        initLayout(cd, layout);
        newsList.addSelectionListener(this);
        // Initial fill before any property has fired; isWatchListFilterOn is still false, so no
        // watch-list filtering applies yet.
        newsList.setMessages(getNewsToShow());
        // The agent listener is attached before the property listeners below, so subscriptions
        // they cause are reported back to newsUpdated.
        newsHistoryAgent.setListener(this);

        // All three keys are in FIREABLE_PROPERITES, so their changes reach updateSubscription
        // through propertyFired.
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addAndFireListener(SymbolFilterProperty.SYMBOLS, this);
        cd.addAndFireListener(SymbolFilterProperty.WATCHLIST, this);

        // One-shot listener: a resize with zero length along the split axis returns early and
        // keeps the listener; the first sized resize applies the default proportion and removes
        // it.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int len = isDetailsAtBottom(layout) ?
                    splitPane.getSize().height : splitPane.getSize().width;
                if (len == 0)
                    return;
                setSplitPaneProportion(SPLIT_PROPORTION);
                NewsReaderPanel.this.removeComponentListener(this);
            }
        });
    }

    /**
     * Two video sources get their stream icon; every other source, or null, gets no icon, so
     * providerLogo shows no image.
     */
    private void determineIcon() {
        if (source == NewsSource.REUTERS_VIDEO) {
            icon = ReutersStream.REUTERS_ICON;
        } else if (source == NewsSource.CNBC) {
            icon = CNBCStream.CNBC_ICON;
        } else {
            icon = null;
        }
    }

    /**
     * Both Modes values are handled, so the null start value is always replaced; a null mode
     * throws NullPointerException from the switch.
     */
    @NotNull
    protected NewsListContainer<NewsEntity> createNewsList(Modes newsListPresentationMode) {
        NewsListContainer<NewsEntity> newsList = null;
        switch (newsListPresentationMode) {
            case TABLE: newsList = new NewsNodeTableAdapter(UIName.set(new NewsNodeTable(cd),"NewsReaderPanel.2")); break;
            case STACK_PANEL: newsList = UIName.set(new StackPanel(),"NewsReaderPanel.10"); break;
        }
        return newsList;
    }

    /**
     * Builds the three detail cards, then a grid with the symbol selector in row 0, the stretching
     * news list in row 1 and the provider logo, and joins list side and details in a split pane.
     */
    private void initLayout(ContextDescriptor cd, Layout layout) {
        view.add(newsPanel, NEWS);
        view.add(createBigMessagePanel(), BIG_MSG);
        // The video panel is told whether the details sit at the side rather than at the bottom.
        videoPanel = UIName.set(new ArchiveVideoPanel(cd, !isDetailsAtBottom(layout)),"NewsReaderPanel.4");
        view.add(videoPanel, VIDEO_MSG);

        JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()),"NewsReaderPanel.14");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        content.add(createSymbolSelector(), gbc);
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        content.add(newsList.getComponent(), gbc);
        // The logo gets no stretch weight, spans the rest of its row and has 2 px vertical and 5
        // px horizontal insets.
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 5, 2, 5);

        providerLogo = UIName.set(new JLabel(icon),"NewsReaderPanel.13");
        content.add(providerLogo, gbc);

        JComponent wrapper = UIName.set(ViewWithTrailingIconFactory.wrapWithProgress(statusCd, content),"NewsReaderPanel.16");
        wrapper.setBorder(BorderFactory.createEmptyBorder());
        // With details at the bottom, the grid goes on top of the cards without the progress
        // wrapper; otherwise the cards go left and the wrapped grid goes right.
        splitPane = isDetailsAtBottom(layout) ?
            UIName.set(new JSplitPane(JSplitPane.VERTICAL_SPLIT, content, view),"NewsReaderPanel.12") :
            UIName.set(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, view, wrapper),"NewsReaderPanel.1");
        // If the pane has no size yet, the divider lands at 0; the resize listener in the
        // constructor reapplies the proportion once a size exists.
        setSplitPaneProportion(SPLIT_PROPORTION);
        add(splitPane, BorderLayout.CENTER);
    }

    private static boolean isDetailsAtBottom(Layout layout) {
        return layout == Layout.DETAILS_BOTTOM;
    }

    /**
     * Multiplies the pane's length along the split axis by the proportion and truncates: height
     * 600 with 0.55 puts the divider at 330.
     */
    private void setSplitPaneProportion(final double proportionalLocation) {
        // Deferred via Threads.invokeLater() so that splitPane's size is read after it has been laid out
        Threads.invokeLater(() ->  {
            int len = isDetailsAtBottom(layout) ?
                splitPane.getSize().height : splitPane.getSize().width;
            splitPane.setDividerLocation((int)(len * proportionalLocation));
        });
    }

    /**
     * The bottom-layout flag is passed three times to the selector. A keyword button is added only
     * for that layout and only when keyword search is allowed for the context.
     */
    private Component createSymbolSelector() {
        boolean isLiveNewsDetached = isDetailsAtBottom(layout);
        DescriptiveSymbolSelector symbolSelector = UIName.set(new DescriptiveSymbolSelector(cd, SymbolValidator.COMPOSITE,
            true, WatchListMenuMode.SIMPLE, isLiveNewsDetached, isLiveNewsDetached, isLiveNewsDetached),"NewsReaderPanel.5");
        symbolSelector.addManagePanel(createManagePanel());
        if (isLiveNewsDetached && NewsReaderUtils.isSearchNewsByKeywordAllowed(cd)) {
            searchNewsByKeywordButton = UIName.set(new SearchNewsByKeywordButton(cd, keyword,
                UserProperties.get(cd, UserProperty.MOST_RECENT_KEYWORDS)),"NewsReaderPanel.15");
            symbolSelector.addComponent(searchNewsByKeywordButton, 400, 50);
            // Takes the keyword already in the context and then listens for later changes, which
            // propertyFired handles because the key is in FIREABLE_PROPERITES.
            updateKeyword(SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY.getValue(cd));
            cd.addListener(SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY, this);
        }
        return symbolSelector;
    }

    protected JPanel createManagePanel() {
        JPanel managePanel = new PanelWithSeparators.HorizontalLayoutPanel();
        managePanel.add(UIName.set(new CompanyProfileButton(cd),"NewsReaderPanel.11"));
        return managePanel;
    }

    public void propertyFired(PropertyKey<?> key) {
        if (FIREABLE_PROPERITES.contains(key))
            updateSubscription();
    }

    /**
     * The watch-list flag must be updated first, because getSubscriptionAttributes and
     * getNewsToShow read it. Selection is cleared before the agent gets the new symbol set and
     * attributes.
     */
    protected void updateSubscription() {
        isWatchListFilterOn = SymbolFilterProperty.WATCHLIST.getValue(cd) != 0;
        newsList.clearSelection();
        newsList.onSymbolChanged();
        newsHistoryAgent.setSubscription(getSymbolSet(), getSubscriptionAttributes());
    }

    /**
     * Builds the attribute array in the order count, keywords, sources, type. The count is MAX
     * when the watch-list filter is on, and sources stay EMPTY when source is null. A blank
     * keyword such as "  " gives EMPTY keywords. Any other keyword goes through
     * turnKeywordIntoWildcard unless the source is the one excluded constant, in which case it is
     * passed as typed.
     */
    protected NewsSymbolAttribute[] getSubscriptionAttributes() {
        NewsCountAttribute countAttribute = isWatchListFilterOn ? NewsCountAttribute.MAX : NewsCountAttribute.DEFAULT;
        keyword = SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY.getValue(cd);
        NewsSourcesAttribute sourcesAttribute = NewsSourcesAttribute.EMPTY;
        if (source != null) {
            sourcesAttribute = NewsSourcesAttribute.valueOf(source);
        }
        NewsKeywordsAttribute keywordsAttribute = NewsKeywordsAttribute.EMPTY;
        if (StringUtils.isNotBlank(keyword)) {
            String keywordStr = keyword;
            if (source != NewsSource.MIDNIGHT_TRADER) {
                keywordStr = NewsHistoryAgent.turnKeywordIntoWildcard(keyword);
            }
            keywordsAttribute = NewsKeywordsAttribute.valueOf(keywordStr);
        }
        return new NewsSymbolAttribute[] {countAttribute, keywordsAttribute, sourcesAttribute, type};
    }

    /**
     * Returns the current symbol as a single-element set, or an empty set if no symbol is set.
     */
    private Set<String> getSymbolSet() {
      // A null or empty symbol gives an empty set; "ABC" gives a one-element set.
      String symbol = SymbolProperty.KEY.getValue(cd);
      return StringUtils.isNoneEmpty(symbol) ? Collections.singleton(symbol) : Collections.emptySet();

    }

    /**
     * Glue with weight 1 on both sides and weight 0 on the message keeps msgPanel centered
     * horizontally.
     */
    private JPanel createBigMessagePanel() {
        JPanel bigMessage = UIName.set(new JPanel(new GridBagLayout()),"NewsReaderPanel.7");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        bigMessage.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0;
        bigMessage.add(msgPanel, gbc);
        gbc.weightx = 1;
        bigMessage.add(Box.createHorizontalGlue(), gbc);
        return bigMessage;
    }

    /**
     * Invoked whenever there are updates for the panel to consider.
     */
    public void newsUpdated(NewsSubscriptionState state) {
        // Refills the list, then resolves any pending selection. With nothing selected the detail
        // views are cleared; otherwise the selected entity is shown.
        List<NewsEntity> list = getNewsToShow();

        newsList.setMessages(list);
        // A missed pending code is dropped here, leaving the first entry selected.
        selectEntityByFilter(true);
        if (newsList.getSelectedEntityIndex() < 0) {
            newsPanel.setNewsEntity(null);
            providerLogo.setIcon(null);
            clearNews();
        } else {
            int row = newsList.getSelectedEntityIndex();
            if (row > -1)
                show(newsList.getEntity(row));
        }
        // Status text is cleared on every update and set again only for an empty list.
        TosPlaceholderStatusKeyUtil.clearText(statusCd);
        if (newsList.getEntitiesCount() == 0) {
            // An empty list gets the empty-watch-list message when the filter is on and the symbol
            // set is non-null and empty. It gets the no-videos text when either the symbol set or
            // the symbol is non-null.
            if (SymbolFilterProperty.SYMBOLS.getValue(cd) != null &&
                ((HashSet) SymbolFilterProperty.SYMBOLS.getValue(cd)).isEmpty() && isWatchListFilterOn)
                TosPlaceholderStatusKeyUtil.setText(statusCd, WatchListPanel.THIS_WATCHLIST_HAS_NO_SYMBOLS);
            else if (SymbolFilterProperty.SYMBOLS.getValue(cd) != null || SymbolProperty.KEY.getValue(cd) != null)
                TosPlaceholderStatusKeyUtil.setText(statusCd, NO_VIDEOS_AVAILABLE_FOR_FILTER);
        }
        // If entries exist but nothing is selected or shown, the first entry is shown and
        // selected.
        if (newsList.getEntitiesCount() > 0 && newsList.getSelectedEntityIndex() == -1 && newsPanel.getCurrentNews() == null) {
            show(newsList.getEntity(0));
            newsList.setSelectedIndex(0);
        }
    }

    /**
     * With the watch-list filter on and no symbols, returns an empty list without asking the
     * agent. With the filter off, the agent gets an empty symbol set. Results are sorted before
     * the subclass filter runs.
     */
    private List<NewsEntity> getNewsToShow() {
        Set<String> filterSymbols = Collections.emptySet();
        Set<String> watchlistSymbols = SymbolFilterProperty.SYMBOLS.getValue(cd);
        if (isWatchListFilterOn) {
            if (watchlistSymbols == null || watchlistSymbols.isEmpty())
                return Collections.emptyList();
            else
                filterSymbols = watchlistSymbols;
               }

        List<NewsEntity> news = newsHistoryAgent.getNews(filterSymbols);
        return applyPanelSpecificPanelFilter(sortAndFilterUrgentMessages(news));
    }

    /**
     * Subclasses may apply some filtering on received news before showing in the panel
     */
    protected List<NewsEntity> applyPanelSpecificPanelFilter(List<NewsEntity> newsEntities) {
        return newsEntities;
    }

    /**
     * In this class it only sorts the list in place and returns the same list.
     */
    @NotNull
    protected List<NewsEntity> sortAndFilterUrgentMessages(List<NewsEntity> news) {
        sortNewsByTime(news);
        return news;
    }

    /**
     * Sorts list of news entities from newest to oldest. Intended for overriding.
     */
    protected void sortNewsByTime(List<NewsEntity> news) {
        //sort newest to oldest
        news.sort((final NewsEntity o1, final NewsEntity o2) -> {
            NewsEntity e1 = o1;
            NewsEntity e2 = o2;
            Long t1 = e1.getTime();
            Long t2 = e2.getTime();
            return t2.compareTo(t1);
        });
    }

    /**
     * Shows the big-message card with no message, which serves as the empty detail state.
     */
    private void clearNews() {
        msgPanel.setMessage(null);
        viewCards.show(view, BIG_MSG);
    }

    /**
     * Shows news entity. Depending on the news entity's type may display news itself, big message or archive video.
     */
    public void show(NewsEntity news) {
        // Skips null and an entity already shown complete. The same entity shown while incomplete
        // is rendered again, so later content appears.
        if ((news == newsPanel.getCurrentNews() && shownComplete) || news == null)
            return;
        newsPanel.setNewsEntity(news);
        LatestNewsCentral lnc = LatestNewsCentral.lookup(cd);
        // Marks the item viewed only when a LatestNewsCentral is found for the context.
        if (lnc != null) lnc.setViewed(news.getCode());

        // Cleared before each card switch, so a previous video message does not stay on the video
        // panel.
        videoPanel.setMessage(null);
        if (news instanceof MessageNewsEntity) {
            msgPanel.setMessage((MessageNewsEntity)news);
            viewCards.show(view, BIG_MSG);
        } else if (news instanceof VideoNewsEntity) {
            videoPanel.setMessage(
                checkVideoNewsEntity((VideoNewsEntity) news));
            viewCards.show(view, VIDEO_MSG);
        } else {
            viewCards.show(view, NEWS);
        }
        // Recorded after rendering, for the repeat check at the top.
        shownComplete = news.isComplete();
    }

    /**
     * If the news list holds a video entity with the same code as the given one, returns that entity,
     * otherwise returns the given entity.
     * @return video to show on videoPanel.
     */
    private VideoNewsEntity checkVideoNewsEntity(VideoNewsEntity entity) {
        // Prefers the list's own instance: if the list holds a video with code "X", that object is
        // returned for code "X". A non-video entry with that code, or none, returns the given
        // entity.
        NewsEntity newsListElement = newsList.getEntityByCode(entity.getCode());
        if (!(newsListElement instanceof VideoNewsEntity)) {
            newsListElement = null;
        }
        return newsListElement != null ? (VideoNewsEntity)newsListElement : entity;
    }

    /**
     * Selects one particular news item specified by its {@code newsCode}. If current entity set does not contain
     * specified one the first element in the list will be made current.
     */
    public void selectNewsEntity(String newsCode) {
        // Clearing the current news keeps show from skipping the entity. The filter is armed, and
        // with no fallback reset the code stays pending for the next newsUpdated if it is not
        // found now.
        newsPanel.setNewsEntity(null);
        filter.arm(newsCode);
        selectEntityByFilter(false);
    }

    /**
     * Does nothing unless a code is pending. It selects entry 0 first and then lets the list move
     * the selection to a match. A match always clears the filter; a miss clears it only when
     * asked.
     */
    private void selectEntityByFilter(boolean selectFirstIfFilterMissed) {
        if (!filter.isArmed())
            return;
        newsList.clearSelection();
        if (newsList.getEntitiesCount() > 0) {
            newsList.setSelectedIndex(0);
            if (newsList.selectEntityByFilter(filter) == null) {
                if (selectFirstIfFilterMissed)
                    filter.reset();
            } else
                filter.reset();
            if (newsList.getSelectedEntityIndex() != UNSELECTED)
                newsList.scrollToSelectedEntry();
        }
    }

    /**
     * Sets current symbol.
     */
    public void setSymbol (String symbol) {
        // Only writes the context property; the subscription is rebuilt when propertyFired is
        // notified of the change.
        SymbolProperty.KEY.setValue(cd, symbol);
    }

    /**
     * Sets the watch list used as symbol filter, given by its id.
     */
    public void setSymbolFilter(int watchListId) {
        SymbolFilterProperty.WATCHLIST.setValue(cd, watchListId);
    }

    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    /**
     * Columns default to the video panel's default favorites, and missing proportions default to
     * 0.55. A stored keyword is applied only when search is allowed and no keyword is set yet, and
     * updateKeyword ignores it when no keyword button exists.
     */
    public void loadConfiguration(Preferences node) {
        String columns = node.get(WL_COLUMNS, ConfiguredEntityColumn.storeColumnList(ArchiveVideoPanel.DEFAULT_FAVORITES_COLUMNS));
        setColumns(columns);
        setSplitPaneProportion(node.get(SPLIT_PANE_PROPORTION));
        setVideoPaneSplitProportion(node.get(SPLIT_VIDEO_PANEL));
        if (NewsReaderUtils.isSearchNewsByKeywordAllowed(cd) && keyword.isEmpty()) {
            updateKeyword(node.get("KEYWORD",  ""));
        }
    }

    /**
     * Writes the same keys that loadConfiguration reads. Proportions are measured from the current
     * divider positions, and the keyword is taken from the context property.
     */
    public void storeConfiguration(Preferences node) {
        node.put(SPLIT_PANE_PROPORTION, calcDividerProportion(splitPane));
        node.put(SPLIT_VIDEO_PANEL, videoPanel.calcDividerProportion());
        node.put(WL_COLUMNS, getColumns());
        if (NewsReaderUtils.isSearchNewsByKeywordAllowed(cd)) {
            node.put("KEYWORD",
                SearchNewsByKeywordPanel.SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY.getValue(cd));
        }
    }

    /**
     * Does nothing unless the keyword button exists. The rebuilt subscription uses the context
     * property value, because getSubscriptionAttributes reloads keyword from it.
     */
    public void updateKeyword(String keyword) {
        if (searchNewsByKeywordButton == null)
            return;
        this.keyword = keyword;
        searchNewsByKeywordButton.updateKeyword(keyword);
        updateSubscription();
    }

    /**
     * Divider location divided by the length along the split axis: 330 of 600 px gives 0.55. A
     * zero-sized pane gives NaN or infinity under double division.
     */
    private static double calcDividerProportion(JSplitPane splitPane) {
        double width = splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT ?
            splitPane.getSize().height : splitPane.getSize().width;
        double location = splitPane.getDividerLocation();
        return location / width;
    }

    public String getColumns() {
        return videoPanel.getColumns();
    }

    public void setColumns(String columns) {
        videoPanel.setColumns(columns);
    }

    public void setVideoPaneSplitProportion(double videoPaneSplitProportion) {
        videoPanel.setSplitPaneProportionLater(videoPaneSplitProportion);
    }

    /**
     * Stops any video playing before the new entity is shown.
     */
    public void onItemSelect(NewsEntity entity) {
        videoPanel.stop();
        show(entity);
    }

    /**
     * Stops playback only when it is playing, then always clears the video message.
     */
    public void stop() {
        if (videoPanel.isPlaying())
            videoPanel.playStop();
        videoPanel.setMessage(null);
    }

    /**
     * Matches entities by code. It is armed only while the code is non-null and non-empty; reset
     * stores "", which disarms it, and accept rejects null entities.
     */
    static class NewsEntityFilter implements EntityFilter<NewsEntity> {
        private String newsCode;

        public boolean accept(NewsEntity o) {
            return o != null && Objects.equals(o.getCode(), newsCode);
        }

        /**
         * Returns this for chaining; arming with null or "" leaves the filter disarmed.
         */
        public NewsEntityFilter arm (String newsCode) {
            this.newsCode = newsCode;
            return this;
        }

        public boolean isArmed() {
            return newsCode != null && !newsCode.isEmpty();
        }

        public void reset() {
            newsCode = "";
        }
    }

    /**
     * DETAILS_BOTTOM gives a vertical split with the list on top; DETAILS_LEFT gives a horizontal
     * split with the details on the left.
     */
    public enum Layout {
        DETAILS_BOTTOM, DETAILS_LEFT;
    }

    /**
     * Chooses the list component in createNewsList: a node table adapter or a stack panel.
     */
    public enum Modes {
        TABLE, STACK_PANEL;
    }
}
